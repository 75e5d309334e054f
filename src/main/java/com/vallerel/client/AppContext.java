/*
 * Application object that sets up the chat SDK and offers app-wide helpers for the logged-in user,
 * contact sync, avatars, names and notifications. onCreate loads AppConfig, builds chat options
 * from it, initialises EMClient and registers CallReceiver for the SDK's incoming-call broadcast.
 * The user helpers parse the current user stored in AppConfig. Contact sync runs from
 * ApiClientContactUserList through the server call to LoadUserListDBHandler and then
 * LoadUserListDB, which rebuilds three LitePal tables from the response.
 */
package com.vallerel.client;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.Model.ContactOthersDeviceListSqlite;
import com.vallerel.Model.ContactUserList;
import com.vallerel.Model.ContactUserListSqlite;
import com.vallerel.Model.UserEntity;
import com.vallerel.UserManage.LoginActivity;
import com.vallerel.common.AppConfig;
import com.vallerel.common.BeanParser;
import com.vallerel.receiver.CallReceiver;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

/**
 * 全局变量
 */

public class AppContext extends LitePalApplication {

    /**
     * Set in onCreate and replaced by CurrentUser with the config obtained from the given
     * activity.
     */
    private AppConfig appConfig = null;


    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first, because the chat options below are built from this config.
        appConfig = AppConfig.getAppConfig(getApplicationContext());

        /**
         * 初始化环信sdk
         */
        //选项
        EMOptions options = appConfig.initChatOptions();
        // With false, friend invitations are not accepted automatically.
        options.setAcceptInvitationAlways(false);//设置是否需要服务器确认好友

        // The client must be initialised before callManager() is used for the call filter below.
        EMClient.getInstance().init(getApplicationContext(), options);

        //environment should be production when app is released
        EMClient.getInstance().setDebugMode(false);

        // The action string comes from the SDK's call manager, so CallReceiver hears only that
        // broadcast; it stays registered on the application context for the life of the process.
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        registerReceiver(new CallReceiver(), callFilter);
    }


    //region 用户信息


    /**
     * 获取当前登录用户
     *
     * @return UserEntity
     */
    public UserEntity GetCurrentUserEntity() {
        // Stored text shorter than two characters counts as no user, so "0" and "" already fail
        // the length test; "{}" would pass and be parsed.
        String userresult = appConfig.getCurrentUser();
        if (userresult != null && userresult.length() >= 2 && !userresult.equals("") && !userresult.equals("0")) {
            // The anonymous TypeToken subclass captures UserEntity as the target type for the
            // Gson-based parser.
            return BeanParser.parser(userresult, new TypeToken<UserEntity>() {
            }.getType());
        } else {
            return null;
        }
    }

    /**
     * 获取当前登录用户
     */
    public UserEntity CurrentUser(Activity activity) {
        // Reloads the shared config from the activity, overwriting the field set in onCreate.
        appConfig = AppConfig.getAppConfig(activity);
        String userresult = appConfig.getCurrentUser();
        UserEntity userEntity = null;
        if (userresult != null && userresult.length() >= 2 && !userresult.equals("") && !userresult.equals("0")) {
            userEntity = BeanParser.parser(userresult, new TypeToken<UserEntity>() {
            }.getType());
        } else {
            // With no stored user the caller is sent to login and finished, and null is returned,
            // so callers must stop on null.
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.finish();

        }
        return userEntity;
    }


    //region 用户资料管理

    //拉取通信录数据
    private AsyncHttpResponseHandler LoadUserListDBHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            ContactUserList contacts = BeanParser.parser(t, new TypeToken<ContactUserList>() {
            }.getType());
            if (BeanParser.checkIsSuccess(contacts, getApplicationContext())) {
                AppContext.LoadUserListDB(contacts);
            }
        }
    };
    //endregion

    public void ApiClientContactUserList(){
        // Precondition: a stored user must exist, because the null that GetCurrentUserEntity
        // returns otherwise is dereferenced here.
        UserEntity userEntity = GetCurrentUserEntity();
        ApiClient.ContactUserList(userEntity.getData().getID(), LoadUserListDBHandler);

    }
    /**
     * Full replace: all three tables are cleared first, so afterwards they hold only this
     * response. Example: one item numbered "A" with two devices and one user yields three device
     * rows (one with DeviceNumber "0", two with "A") and one user row.
     */
    public static void LoadUserListDB(ContactUserList contacts) {
        DataSupport.deleteAll(ContactDeviceListSqlite.class);
        DataSupport.deleteAll(ContactUserListSqlite.class);
        DataSupport.deleteAll(ContactOthersDeviceListSqlite.class);
        ContactDeviceListSqlite contact;
        ContactUserListSqlite contactUserList;
        // getData() must be non-null; unlike devices, users and others' devices, it is not
        // checked.
        for (ContactUserList.DataBean item : contacts.getData()) {
            contact = new ContactDeviceListSqlite();
            contact.setName(item.getName());
            contact.setCover(item.getCover());
            contact.setNumber(item.getNumber());
            contact.setUserID(item.getUserID());
            contact.setVoiceName(item.getVoiceName());
            contact.setIsAdminDevice(item.getIsAdminDevice());
            // "0" marks a top-level device row; child device and user rows carry their parent's
            // number in this column instead.
            contact.setDeviceNumber("0");
            contact.setDeviceID(item.getID());

            // Both branches save, so a row is added whether or not a matching number exists; since
            // the table was just cleared, duplicates can only come from this same response.
            List<ContactDeviceListSqlite> cntactUserList = DataSupport
                    .where("number = ?", item.getNumber())
                    .find(ContactDeviceListSqlite.class);
            if (cntactUserList.size() == 0){
                contact.save();
            }else {
                contact.save();
            }
            if (item.getDevice() != null){
                for (ContactUserList.DataBean.DeviceBean Deviceitem :item.getDevice()){

                    contact = new ContactDeviceListSqlite();
                    contact.setName(Deviceitem.getName());
                    contact.setCover(Deviceitem.getImage());
                    contact.setNumber(Deviceitem.getAccount());
                    // Child devices carry UserID 0 and are linked to their parent through
                    // DeviceNumber.
                    contact.setUserID(0);
                    contact.setDeviceID(Deviceitem.getID());
                    contact.setVoiceName(Deviceitem.getVoice());
                    contact.setDeviceNumber(item.getNumber());
                    List<ContactDeviceListSqlite> cntactDeviceList = DataSupport
                            .where("number = ? and DeviceNumber=?", Deviceitem.getAccount(),item.getNumber())
                            .find(ContactDeviceListSqlite.class);
                    if (cntactDeviceList.size() == 0){
                        contact.save();
                    }else {
                        contact.save();
                    }
                }

            }
            //联系人

            if (item.getUsers() != null){
                for (ContactUserList.DataBean.UsersBean userItem :item.getUsers()){
                    contactUserList = new ContactUserListSqlite();
                    contactUserList.setName(userItem.getName());
                    contactUserList.setImage(userItem.getImage());
                    contactUserList.setUserID(userItem.getID());
                    contactUserList.setAccount(userItem.getAccount());
                    contactUserList.setVoice(userItem.getVoice());
                    contactUserList.setDeviceNumber(item.getNumber());

                    List<ContactUserListSqlite> cntactUser = DataSupport
                            .where("Account = ? and DeviceNumber=?", contactUserList.getAccount(),item.getNumber())
                            .find(ContactUserListSqlite.class);
                    if (cntactUser.size() == 0){
                        contactUserList.save();
                    }else {
                        contactUserList.save();
                    }
                }
            }
        }
        // Others' devices go into their own table with no parent number and no duplicate lookup.
        if (contacts.getOthersDevice() != null){
            for (ContactUserList.OthersDeviceBean othersDeviceBean :contacts.getOthersDevice()){
                ContactOthersDeviceListSqlite othersDeviceDb = new ContactOthersDeviceListSqlite();
                othersDeviceDb.setName(othersDeviceBean.getName());
                othersDeviceDb.setCover(othersDeviceBean.getImage());
                othersDeviceDb.setNumber(othersDeviceBean.getAccount());
                othersDeviceDb.setVoiceName(othersDeviceBean.getVoice());
                othersDeviceDb.setDeviceID(othersDeviceBean.getID());
                othersDeviceDb.save();
            }
        }
    }



    //endregion

    //region 初始化环信sdk

    EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            Log.d("main", "收到消息！");
            // The returned config is unused; only the static AppConfig.easeUI is read next.
            AppConfig.getAppConfig(getApplicationContext());
            EaseUI easeUI = AppConfig.easeUI;
            for (EMMessage message : messages) {
                //粗略判断应用是否在前台，只退出app时候顾虑消息
                if (!easeUI.hasForegroundActivies()) {
                    easeUI.getNotifier().onNewMsg(message);
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
            //收到已送达回执
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };


    //endregion

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        // An avatar string Glide can load is cached on disk; if loading throws, the string is read
        // as a drawable resource id, and a non-numeric string then makes parseInt throw
        // NumberFormatException.
        EaseUser user = EaseUserUtils.getUserInfo(username);
        if (user != null && user.getAvatar() != null) {
            try {
                Glide.with(context).load(user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
            } catch (Exception e) {
                //头像按资源ID加载
                int avatarResId = Integer.parseInt(user.getAvatar());

                Glide.with(context).load(avatarResId).into(imageView);
            }
        } else {
            Glide.with(context).load(R.drawable.ease_default_avatar).into(imageView);
        }
    }

    public static void setUserName(Context context, String username, TextView textView) {
        // A null name shows the "not set" label, while a known user without a nickname shows
        // "anonymous".
        if (username == null) {
            textView.setText("未设置");
        } else {
            EaseUser user = EaseUserUtils.getUserInfo(username);
            if (user != null && user.getNickname() != null) {
                try {
                    textView.setText(user.getNickname());
                } catch (Exception e) {
                    textView.setText("匿名");
                }
            } else {
                textView.setText("匿名");
            }
        }
    }

    public void sendNotification(String ContentText ,Class<?> GotoContext){
        PackageManager pm = getApplicationContext().getPackageManager();
        // The app's own label becomes the notification title.
        String appname = (String) pm.getApplicationLabel(getApplicationContext().getApplicationInfo());

        Intent mainIntent = new Intent(AppContext.this, GotoContext);

        // Request code 0 with FLAG_UPDATE_CURRENT lets a matching existing PendingIntent be reused
        // and updated with this intent.
        PendingIntent mPendingIntent = PendingIntent.getActivity(AppContext.this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        NotificationCompat.Builder mBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(AppContext.this)
                        .setSmallIcon(getApplicationContext().getApplicationInfo().icon)
                        .setContentTitle(appname)
                        .setContentText(ContentText)
                        .setContentIntent(mPendingIntent)
                        .setDefaults(Notification.DEFAULT_ALL)//设定声音和灯光闪烁
                        .setAutoCancel(true)//自动取消
                        .setWhen(System.currentTimeMillis());


        // A fixed id of 1 means each call replaces the previous notification from this method
        // instead of adding another.
        mNotifyMgr.notify(1, mBuilder.build());
    }
}
