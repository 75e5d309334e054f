/*
 * Hosts three bottom-navigation tabs (conversations, contacts, personal center) and listens for
 * chat-SDK messages while the activity lives. onCreate registers msgListener with the EMClient
 * chat manager and builds the bar. The conversation fragment is placed directly, and after that
 * each tab switch removes the outgoing fragment and adds or replaces the incoming one in
 * id_content. currentTabIndex, updated on each selection, lets incoming chat messages refresh the
 * conversation list only while that tab shows.
 */
package com.vallerel.client;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.vallerel.Model.UserEntity;
import com.vallerel.UserManage.UserCenter;
import com.vallerel.common.AppConfig;
import com.vallerel.common.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class MainNavigationBarActivity extends BaseAppCompatActivity implements BottomNavigationBar.OnTabSelectedListener {
    private List<Fragment> fragments;
    ConversationFragment conversationFragment;

    BottomNavigationBar navigationBar;
    /**
     * Written by onTabSelected and read inside the UI-thread runnable in refreshUIWithMessage.
     */
    private int currentTabIndex = 0; // 当前fragment的index
    UserEntity userentity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation_bar);
        fragments = new ArrayList<>();
        userentity = appContext.CurrentUser(this);

        // msgListener is an instance field, and field initializers run before onCreate, so it is
        // already assigned here.
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
        hideSoftKeyboard();
        initView();

        if (userentity != null) {
        }

        //获取全局对象，为EaseUI初始化
        AppConfig.getAppConfig(this.getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        // The listener registered in onCreate goes with this activity.
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        super.onDestroy();
    }

    private void initView() {
        //获取底部导航组件的实例
        navigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        //设置更改 TextView模式
        navigationBar.setMode(BottomNavigationBar.MODE_DEFAULT);
        navigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_DEFAULT); //背景样式

        navigationBar.setBarBackgroundColor(R.color.navigationbar_bg);
        navigationBar
                .addItem(new BottomNavigationItem(R.drawable.contact, "消息")
                        .setActiveColorResource(R.color.btn_answer_normal))

                .addItem(new BottomNavigationItem(R.drawable.friends, "通讯录")
                        .setActiveColorResource(R.color.btn_answer_normal))
                .addItem(new BottomNavigationItem(R.drawable.myuser, "我的")
                        .setActiveColorResource(R.color.btn_answer_normal))
                .setFirstSelectedPosition(0)
                .initialise();

        conversationFragment = ConversationFragment.newInstance("联系人");
        // The bar is initialised before setTabSelectedListener, so the preselected position 0
        // raises no callback; the conversation fragment is therefore placed by hand.
        setDefaultFragment();

        // Tab 0 reuses the same conversationFragment instance, so refreshUIWithMessage updates the
        // fragment actually on screen. The contact and user-center fragments are created once here
        // and reused on every switch.
        fragments = getFragments();
        navigationBar.setTabSelectedListener(this);
    }


    EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            Log.d("main", "收到消息！");
            //收到消息UI刷新
            refreshUIWithMessage();
            // Repeats the EaseUI setup call from onCreate before the static AppConfig.easeUI is
            // read.
            AppConfig.getAppConfig(getApplicationContext());
            EaseUI easeUI = AppConfig.easeUI;
            // A notification is raised only when no app activity is in the foreground, once per
            // message, and not when EaseUI failed to initialise (easeUI is null).
            for (EMMessage message : messages) {
                //判断APP是否在前台运行，若不在前台运行，则通知栏显示提醒
                if(easeUI != null && !easeUI.hasForegroundActivies())
                {
                    //判断消息类型，获得不同的消息提示
                    easeUI.getNotifier().onNewMsg(message);
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            AppConfig.getAppConfig(getApplicationContext());
            for (EMMessage message : messages) {
                // Commands are told apart by comparing the body's toString text with exact
                // literals, quotes included, and a body matching none of them is ignored.
                // "uploaduserlist" asks appContext to reload the contact list, "newfriendmagess"
                // posts a fixed share-request notice, and "msgtext" posts the ext entry "text".
                if (message.getBody().toString().equals("cmd:\"uploaduserlist\"")) {
                    appContext.ApiClientContactUserList();
                }
                if (message.getBody().toString().equals("cmd:\"newfriendmagess\"")) {
                    appContext.sendNotification("您有新的共享请求，请处理！", MainNavigationBarActivity.class);
                }
                if (message.getBody().toString().equals("cmd:\"msgtext\"")) {
                    String text = message.ext().get("text").toString();
                    appContext.sendNotification(text, MainNavigationBarActivity.class);
                }
            }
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


    /**
     * 设置默认fragment
     */
    private void setDefaultFragment() {


        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Uses replace, so anything already in id_content is cleared before the conversation list
        // is shown.
        transaction.replace(R.id.id_content, conversationFragment);
        transaction.commit();
    }

    private List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(conversationFragment);
        fragments.add(ContactListFragment.newInstance("联系人"));
        fragments.add(UserCenter.newInstance("我的", "aa"));
        return fragments;
    }


    @Override
    public void onTabSelected(int position) {

        hideSoftKeyboard();
        currentTabIndex = position;
        if (fragments != null) {
            if (position < fragments.size()) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = fragments.get(position);
                // Replace covers a fragment still attached to the manager; add covers one that is
                // not, such as one that onTabUnselected removed.
                if (fragment.isAdded()) {
                    ft.replace(R.id.id_content, fragment);
                } else {
                    ft.add(R.id.id_content, fragment);
                }
                // commitAllowingStateLoss lets the switch proceed even after the activity state
                // was saved, though such a transaction can be lost on restore.
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onTabUnselected(int position) {
        if (fragments != null) {
            if (position < fragments.size()) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = fragments.get(position);

                // Removing tears down the fragment's view, so choosing the tab again rebuilds it
                // through onCreateView; for ContactListFragment that reruns initDatasDB.
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onTabReselected(int position) {
    }

    private void refreshUIWithMessage(){
        // Posted to the UI thread because refresh works on views and is reached here from the SDK
        // message callback, whose thread this code does not assume.
        runOnUiThread(new Runnable() {
            public void run() {
                if (currentTabIndex == 0) {
                    if(conversationFragment != null){
                        conversationFragment.refresh();
                    }
                }
            }
        });
    }
}
