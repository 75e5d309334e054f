package com.hyphenate;

/**
 * Stand-in for the Hyphenate (环信) IM SDK error codes (only those the stand-in reports).
 */
public class EMError {
    public static final int GENERAL_ERROR = 1;
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_NOT_FOUND = 204;
}
