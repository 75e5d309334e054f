/*
 * Extends the chat library's constants with app-specific keys: broadcast action names for group
 * and contact changes, account state flags, string keys for special list items, and a message
 * attribute name.
 */
package com.vallerel.common;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant {
    public static final String ACTION_GROUP_CHANAGED="action_group_changed";
    public static final String ACTION_CONTACT_CHANAGED="action_contact_changed";
    public static final String ACCOUNT_CONFLICT="conflict";
    //账户被移除
    public static final String ACCOUNT_REMOVED="account_removed";
    //账号被禁用
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";



    // 新的朋友
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群聊
    public static final String GROUP_USERNAME = "item_groups";
    //聊天室
    public static final String CHAT_ROOM = "item_chatroom";
    //机器人
    public static final String CHAT_ROBOT = "item_robots";
    //消息类型
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE="msgtype";
}
