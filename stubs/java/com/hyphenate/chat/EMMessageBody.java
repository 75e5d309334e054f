package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate (环信) IM SDK message body.
 */
public abstract class EMMessageBody {
}
