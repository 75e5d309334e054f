package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;

/**
 * Stand-in for the Hyphenate EaseUI kit's notifier: a new message becomes a notification titled
 * with the sender (nickname, else account) and showing the text.
 */
public class EaseNotifier {
    public static final int NOTIFY_ID = 341;
    private static final String CHANNEL_ID = "ease_msg";
    private final Context context;

    public EaseNotifier(Context context) {
        this.context = context;
    }

    public void onNewMsg(EMMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        String from = message.getFrom();
        EaseUser user = EaseUserUtils.getUserInfo(from);
        String title = user != null && user.getNickname() != null ? user.getNickname() : from;
        EMMessageBody body = message.getBody();
        String text = body instanceof EMTextMessageBody
                ? ((EMTextMessageBody) body).getMessage() : String.valueOf(body);
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setWhen(message.getMsgTime());
        manager.notify(NOTIFY_ID, builder.build());
    }
}
