/*
 * Runs the main screen end to end under Robolectric: tab switching, text messages reaching the
 * conversation list and the chat screen, server commands that reload contacts or post
 * notifications, and an incoming call. Every test starts from the two accounts and the device
 * binding made in users(). Several tests then create a friend request from A to B and accept it
 * through the API before logging in as B. Screens records activity lifecycle events so a test can
 * pause or destroy the screens it finds, and waitForNotification polls the notification manager
 * for an exact text.
 */
package com.vallerel;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCloud;
import com.hyphenate.chat.EMMessage;
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.UserManage.UserCenter;
import com.vallerel.client.ChatActivity;
import com.vallerel.client.ContactListFragment;
import com.vallerel.client.ConversationFragment;
import com.vallerel.client.MainNavigationBarActivity;
import com.vallerel.client.R;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tabs, conversations and chat, incoming commands, incoming call. */
public class MessagesTest extends AppTestSupport {
    /**
     * A and B are the accounts every test uses; both use PWD, which is 6 characters long.
     */
    static final String A = "13800000001", B = "13800000002", PWD = "123456";

    @Before
    public void users() {
        register(A, PWD, "小明");   // ID 1
        register(B, PWD, "小红");   // ID 2
        // Binds device SN001 to user 1 (A) before each test, so the contact reload checked later
        // has a device to bring in.
        api("api/BingDevice", "userid", "1", "number", "SN001", "name", "皮皮");
    }

    @Test
    public void tabsShowTheirFragments() throws Exception {
        MainNavigationBarActivity main = login(B, PWD);
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        // The conversation fragment is the one shown right after login, before any tab is picked.
        assertTrue(shown(main) instanceof ConversationFragment);
        bar.selectTab(1);
        // Selecting a tab posts a fragment change; idling the main looper runs it before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ContactListFragment);
        bar.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof UserCenter);
        bar.selectTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ConversationFragment);
    }

    @Test
    public void textMessageShowsInConversationsAndChat() throws Exception {
        // The request from user 1 to B and its acceptance (request ID 1) come first; the row
        // checked below is expected to show A's nickname, not the account.
        api("api/SponsorNewFriendMagess1", "fromUserId", "1", "toUserAccount", B);
        api("api/DeviceAddUser1", "NewFriendMagessID", "1");
        MainNavigationBarActivity main = login(B, PWD);
        EMCloud.sendText(A, B, "你好");
        final ListView list = (ListView) main.findViewById(R.id.list);
        // The message arrives asynchronously, so the test polls until the conversation list holds
        // exactly one row.
        waitFor(() -> list.getCount() == 1);
        // Builds the first row from the adapter rather than reading a child view of the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", text(row, R.id.name));
        assertEquals("你好", text(row, R.id.message));

        shadowOf(list).performItemClick(0);
        // Clicking the row must start the chat screen. The received message is already in its
        // list, and sending one more makes two, with the new text last.
        ChatActivity chat = next(main);
        ListView messages = (ListView) chat.findViewById(R.id.list);
        assertEquals(1, messages.getCount());
        type(chat, R.id.et_sendmessage, "在吗");
        click(chat, R.id.btn_send);
        assertEquals(2, messages.getCount());
        assertEquals("在吗", text(messages.getAdapter().getView(1, null, messages), R.id.message));
    }

    @Test
    public void commandsReloadContactsAndNotify() throws Exception {
        Screens screens = new Screens();
        login(B, PWD);
        api("api/SponsorNewFriendMagess1", "fromUserId", "1", "toUserAccount", B);   // "newfriendmagess"
        // Each step waits for its own effect before the next call: first the request notification,
        // then the device row saved locally, then the text notification.
        waitForNotification("您有新的共享请求，请处理！");
        api("api/DeviceAddUser1", "NewFriendMagessID", "1");   // "uploaduserlist"
        // Accepting the request is expected to put A's device SN001 into the local LitePal table.
        waitFor(() -> DataSupport.where("Number = ?", "SN001").find(ContactDeviceListSqlite.class).size() == 1);
        api("api/SendTextMsg", "touser", B, "text", "小明已经同意了");   // "msgtext"
        waitForNotification("小明已经同意了");

        // The list is copied because each pause removes the activity from screens.resumed through
        // onActivityPaused while the loop is still running.
        for (Activity a : new ArrayList<Activity>(screens.resumed)) {   // every screen leaves the front
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        }
        // With no screen in front, the chat message is expected to appear as a notification.
        EMCloud.sendText(A, B, "晚安");
        waitForNotification("晚安");
    }

    @Test
    public void aClosedMainScreenStopsHandlingCommands() throws Exception {
        Screens screens = new Screens();
        login(B, PWD);
        for (Activity a : screens.created) {   // the main screens close: the launcher's and the one after login
            if (a instanceof MainNavigationBarActivity) ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
        }
        // The listener writes to this list and the polling lambda reads it, so a thread-safe list
        // is used.
        final List<EMMessage> received = new CopyOnWriteArrayList<EMMessage>();
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            public void onMessageReceived(List<EMMessage> messages) { }
            public void onCmdMessageReceived(List<EMMessage> messages) { received.addAll(messages); }
            public void onMessageRead(List<EMMessage> messages) { }
            public void onMessageDelivered(List<EMMessage> messages) { }
            public void onMessageChanged(EMMessage message, Object change) { }
        });
        api("api/SendTextMsg", "touser", B, "text", "小明已经同意了");   // "msgtext"
        waitFor(() -> !received.isEmpty());   // listeners are called in turn, the closed screen's first
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Once this test's listener has seen the command, an empty notification list means the
        // destroyed screen posted nothing for it.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void incomingCallNotifies() throws Exception {
        api("api/SponsorNewFriendMagess1", "fromUserId", "1", "toUserAccount", B);
        api("api/DeviceAddUser1", "NewFriendMagessID", "1");
        login(B, PWD);
        // The expected notification text uses the caller's nickname, not the account.
        EMCloud.incomingCall(A, B);
        waitForNotification("小明 来电");
    }

    /** The screens created and those in front, from when it is made. */
    private static class Screens implements Application.ActivityLifecycleCallbacks {
        /**
         * Both lists start empty when the object is built. Activities created before a Screens
         * exists are never recorded, so each test makes one before login.
         */
        final List<Activity> created = new ArrayList<Activity>(), resumed = new ArrayList<Activity>();

        Screens() { RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(this); }
        public void onActivityCreated(Activity a, Bundle state) { created.add(a); }
        public void onActivityResumed(Activity a) { resumed.add(a); }
        /**
         * Activity does not override equals, so remove takes out only this instance.
         */
        public void onActivityPaused(Activity a) { resumed.remove(a); }
        public void onActivityStarted(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        public void onActivityDestroyed(Activity a) { }
    }

    private static android.support.v4.app.Fragment shown(MainNavigationBarActivity main) {
        // Gives the fragment now in the id_content container, or null if none has been added.
        return main.getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Polls until any posted notification's EXTRA_TEXT equals text exactly. String.valueOf turns a
     * missing text into "null", so a notification without one is skipped instead of throwing.
     */
    private void waitForNotification(final String text) throws Exception {
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    return true;
                }
            }
            return false;
        });
    }
}
