package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;

/**
 * Stand-in for the Hyphenate (环信) IM SDK client (io.hyphenate:hyphenate-chat is Android-native and
 * does not load on the JVM). The JVM's single client; its state and the accounts are in EMCloud.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMCallManager callManager = new EMCallManager();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Keeps the latest application context (each test makes a new Application). */
    public void init(Context context, EMOptions options) {
        Context app = context.getApplicationContext();
        EMCloud.setAppContext(app != null ? app : context);
    }

    public void setDebugMode(boolean debug) {
    }

    /** Unknown account: onError(204); wrong password: onError(202); else onSuccess. */
    public void login(final String username, final String password, final EMCallBack callback) {
        EMCloud.runInBackground(new Runnable() {
            @Override
            public void run() {
                int code = EMCloud.login(username, password);
                if (callback == null) {
                    return;
                }
                if (code == EMError.USER_NOT_FOUND) {
                    callback.onError(code, "User not found");
                } else if (code == EMError.USER_AUTHENTICATION_FAILED) {
                    callback.onError(code, "Invalid password");
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        EMCloud.runInBackground(new Runnable() {
            @Override
            public void run() {
                EMCloud.logout();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** null when logged out. */
    public String getCurrentUser() {
        return EMCloud.currentUser();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }
}
