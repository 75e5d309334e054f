package com.hyphenate.easeui;

/**
 * Stand-in for the Hyphenate EaseUI kit's constants (the kit is not served).
 */
public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final int CHATTYPE_SINGLE = 1;
}
