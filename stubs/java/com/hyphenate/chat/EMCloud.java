package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Hyphenate (环信) IM cloud, held in memory in this JVM: accounts, per-account
 * conversations and the single EMClient's state. Used by the app-server stand-in and tests.
 * Thread-safe (static synchronized); listeners and callbacks run on new background threads.
 */
public class EMCloud {
    private static final Map<String, String> accounts = new HashMap<String, String>();
    // account -> peer -> conversation
    private static final Map<String, Map<String, EMConversation>> conversations =
            new HashMap<String, Map<String, EMConversation>>();
    private static final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();
    private static String currentUser;
    private static Context appContext;

    /** Creates or overwrites. */
    public static synchronized void registerAccount(String account, String password) {
        accounts.put(account, password);
    }

    /** false if the account is unknown. */
    public static synchronized boolean resetPassword(String account, String password) {
        if (!accounts.containsKey(account)) {
            return false;
        }
        accounts.put(account, password);
        return true;
    }

    public static synchronized boolean hasAccount(String account) {
        return accounts.containsKey(account);
    }

    public static void sendText(String from, String to, String text) {
        EMMessage message = new EMMessage(EMMessage.Type.TXT, from);
        message.setTo(to);
        message.addBody(new EMTextMessageBody(text));
        deliver(message);
    }

    /** ext may be null. */
    public static void sendCmd(String from, String to, String action, Map<String, String> ext) {
        EMMessage message = new EMMessage(EMMessage.Type.CMD, from);
        message.setTo(to);
        message.addBody(new EMCmdMessageBody(action));
        if (ext != null) {
            for (Map.Entry<String, String> e : ext.entrySet()) {
                message.setAttribute(e.getKey(), e.getValue());
            }
        }
        deliver(message);
    }

    /** If `to` is logged in: the client's app context gets the incoming-call broadcast. */
    public static void incomingCall(String from, String to) {
        final Context context;
        synchronized (EMCloud.class) {
            if (to == null || !to.equals(currentUser) || appContext == null) {
                return;
            }
            context = appContext;
        }
        final Intent intent = new Intent(EMCallManager.INCOMING_CALL_ACTION);
        intent.putExtra("from", from);
        // Every call is reported as voice. The real SDK's incoming-call broadcast can also carry a
        // video type.
        intent.putExtra("type", "voice");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    /** Forgets accounts, messages, the logged-in user and listeners (for tests). */
    public static synchronized void reset() {
        accounts.clear();
        conversations.clear();
        listeners.clear();
        currentUser = null;
    }

    // ---- used by EMClient / EMChatManager ----

    static synchronized void setAppContext(Context context) {
        appContext = context;
    }

    static synchronized String currentUser() {
        return currentUser;
    }

    /** 0 on success, else an EMError code. */
    static synchronized int login(String username, String password) {
        // A login while another account is logged in simply replaces currentUser. The real SDK
        // reports USER_ALREADY_LOGIN instead, and this stub never returns that code.
        String stored = accounts.get(username);
        if (stored == null) {
            return EMError.USER_NOT_FOUND;
        }
        if (!stored.equals(password)) {
            return EMError.USER_AUTHENTICATION_FAILED;
        }
        currentUser = username;
        return 0;
    }

    static synchronized void logout() {
        currentUser = null;
    }

    static synchronized void addListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    static synchronized void removeListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** A copy of the account's conversations (empty for null). */
    static synchronized Map<String, EMConversation> conversationsOf(String account) {
        Map<String, EMConversation> map = account == null ? null : conversations.get(account);
        return map == null ? new HashMap<String, EMConversation>() : new HashMap<String, EMConversation>(map);
    }

    private static EMConversation conversation(String account, String peer) {
        Map<String, EMConversation> map = conversations.get(account);
        if (map == null) {
            map = new HashMap<String, EMConversation>();
            conversations.put(account, map);
        }
        EMConversation conversation = map.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            map.put(peer, conversation);
        }
        return conversation;
    }

    /** Text goes into both sides' conversations; cmd is not stored. A logged-in receiver's listeners are called. */
    static void deliver(final EMMessage message) {
        final List<EMMessageListener> targets;
        synchronized (EMCloud.class) {
            String from = message.getFrom();
            String to = message.getTo();
            if (message.getType() == EMMessage.Type.TXT) {
                conversation(from, to).add(message, false);
                conversation(to, from).add(message, true);
            }
            // A receiver who is not logged in gets no listener call, now or later. The real
            // service hands offline messages to the listeners when that account next logs in. The
            // text is still stored, and its unread count is raised.
            if (to == null || !to.equals(currentUser) || listeners.isEmpty()) {
                return;
            }
            targets = new ArrayList<EMMessageListener>(listeners);
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<EMMessage> messages = new ArrayList<EMMessage>();
                messages.add(message);
                for (EMMessageListener listener : targets) {
                    if (message.getType() == EMMessage.Type.CMD) {
                        listener.onCmdMessageReceived(messages);
                    } else {
                        listener.onMessageReceived(messages);
                    }
                }
            }
        });
    }

    static void runInBackground(Runnable task) {
        Thread thread = new Thread(task, "EMCloud");
        thread.setDaemon(true);
        thread.start();
    }
}
