package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Map;

/**
 * Stand-in for the Hyphenate (环信) IM SDK chat manager; the state is in EMCloud.
 */
public class EMChatManager {

    public void addMessageListener(EMMessageListener listener) {
        EMCloud.addListener(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        EMCloud.removeListener(listener);
    }

    /** Conversations are always in memory here. */
    public void loadAllConversations() {
    }

    /** The logged-in user's conversations keyed by peer account (a copy; empty when logged out). */
    public Map<String, EMConversation> getAllConversations() {
        return EMCloud.conversationsOf(EMCloud.currentUser());
    }

    public EMConversation getConversation(String peer) {
        return getAllConversations().get(peer);
    }

    /** Sends from the logged-in user to message.getTo(). */
    public void sendMessage(EMMessage message) {
        String user = EMCloud.currentUser();
        if (user == null || message.getTo() == null) {
            return;
        }
        message.setFrom(user);
        EMCloud.deliver(message);
    }
}
