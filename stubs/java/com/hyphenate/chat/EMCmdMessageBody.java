package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate (环信) IM SDK command body; prints as cmd:"action"
 * (MainNavigationBarActivity matches that text).
 */
public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
