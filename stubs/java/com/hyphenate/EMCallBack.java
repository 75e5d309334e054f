package com.hyphenate;

/**
 * Stand-in for the Hyphenate (环信) IM SDK callback (io.hyphenate:hyphenate-chat is Android-native and
 * does not load on the JVM); see com.hyphenate.chat.EMCloud.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
