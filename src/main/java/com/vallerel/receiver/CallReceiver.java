/*
 * Turns an incoming-call broadcast into a notification that names the caller, using the EaseUser
 * nickname when it is non-empty and the account otherwise; tapping it opens
 * MainNavigationBarActivity.
 */
package com.vallerel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.vallerel.client.AppContext;
import com.vallerel.client.MainNavigationBarActivity;

/**
 * 来电广播（IM 的 incoming-call action，extras "from" 与 "type"）。
 * 本应用没有通话界面，只用通知告诉用户谁在呼叫。
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String from = intent.getStringExtra("from");
        // Without a caller id there is nothing to show, so the broadcast is dropped.
        if (from == null) {
            return;
        }
        String name = from;
        EaseUser user = EaseUserUtils.getUserInfo(from);
        // An empty nickname falls back to the account, just like a missing user or a null
        // nickname.
        if (user != null && user.getNickname() != null && !user.getNickname().isEmpty()) {
            name = user.getNickname();
        }
        ((AppContext) context.getApplicationContext()).sendNotification(name + " 来电", MainNavigationBarActivity.class);
    }
}
