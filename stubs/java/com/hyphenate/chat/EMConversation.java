package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Hyphenate (环信) IM SDK conversation: one account's messages with one peer.
 */
public class EMConversation {
    private final String peer;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unread;

    EMConversation(String peer) {
        this.peer = peer;
    }

    public String conversationId() {
        return peer;
    }

    /** A copy, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        // The real SDK's getAllMessages returns only the messages loaded into memory, but this
        // stub returns every stored message.
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        return unread;
    }

    public synchronized void markAllMessagesAsRead() {
        unread = 0;
    }

    synchronized void add(EMMessage message, boolean isUnread) {
        messages.add(message);
        if (isUnread) {
            unread++;
        }
    }
}
