package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate (环信) IM SDK call manager: only the incoming-call broadcast action
 * (extras "from" and "type"; sent by EMCloud.incomingCall).
 */
public class EMCallManager {
    static final String INCOMING_CALL_ACTION = "com.hyphenate.chat.action.INCOMING_CALL";

    public String getIncomingCallBroadcastAction() {
        return INCOMING_CALL_ACTION;
    }
}
