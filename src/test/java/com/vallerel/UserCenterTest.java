/*
 * Tests the user center tab and the screens it opens: the profile shown and refreshed, each menu
 * row's target, logout, nickname editing, password change and the about page. openUserCenter
 * registers and logs in a fresh account, selects tab 2 and waits until the nickname shows.
 * waitForText polls a TextView, and pull calls the pull-to-refresh view's listener directly
 * through reflection. Each test uses its own account number.
 */
package com.vallerel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hyphenate.chat.EMClient;
import com.vallerel.Device.MyDeviceListActivity;
import com.vallerel.UserManage.AboutActivity;
import com.vallerel.UserManage.EditUserInfoActivity;
import com.vallerel.UserManage.EditUserPasswordActivity;
import com.vallerel.UserManage.LoginActivity;
import com.vallerel.UserManage.SearchFriendActivity;
import com.vallerel.UserManage.ShortcutForDeviceActivity;
import com.vallerel.UserManage.UploadDataActivity;
import com.vallerel.WifiManage.MyWifiInfoActivity;
import com.vallerel.client.MainNavigationBarActivity;
import com.vallerel.client.R;
import com.vallerel.common.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends AppTestSupport {

    /**
     * Every account here gets the same nickname, so waiting for it in user_name shows that the tab
     * has loaded the user.
     */
    private MainNavigationBarActivity openUserCenter(String account) throws Exception {
        register(account, "secret1", "小明");
        MainNavigationBarActivity main = login(account, "secret1");
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        waitForText(main, R.id.user_name, "小明");
        return main;
    }

    private void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView view = (TextView) activity.findViewById(id);
                // The view can still be missing while the tab is being built, so null counts as
                // not ready yet.
                return view != null && text.equals(view.getText().toString());
            }
        });
    }

    /** What a pull released past the header does: the view's refresh listener is called. */
    @SuppressWarnings("unchecked")
    private void pull(PullToRefreshScrollView view) throws Exception {
        // mOnRefreshListener is private in PullToRefreshBase. Reading it by reflection and calling
        // onRefresh skips the touch gesture; getDeclaredField throws NoSuchFieldException if the
        // field is absent.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ScrollView>) listener.get(view)).onRefresh(view);
    }

    @Test
    public void showsTheUserRefreshesOnPullAndEachRowOpensItsScreen() throws Exception {
        MainNavigationBarActivity main = openUserCenter("13700000001");
        // A new account is expected to show 100 minutes of voice time left.
        assertEquals("实时语音剩余：100分钟", ((TextView) main.findViewById(R.id.voice_time)).getText().toString());

        // The nickname changes only on the server, so the new name can appear only after the pull
        // reloads the user.
        api("api/EditUserInfo", "userID", "1", "name", "大明");
        pull((PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_ScrollView));
        waitForText(main, R.id.user_name, "大明");

        // rows and screens are parallel arrays, and row i must start screens[i]. Both bingDevice
        // and mydevice open MyDeviceListActivity.
        int[] rows = {R.id.bingDevice, R.id.shareddevices, R.id.edit_password, R.id.edit_user_info, R.id.about,
                R.id.set_wifi, R.id.mydevice, R.id.setshortcutKey, R.id.uploadSendCmdMsgGetMultimedia};
        Class<?>[] screens = {MyDeviceListActivity.class, SearchFriendActivity.class, EditUserPasswordActivity.class,
                EditUserInfoActivity.class, AboutActivity.class, MyWifiInfoActivity.class, MyDeviceListActivity.class,
                ShortcutForDeviceActivity.class, UploadDataActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            // getNextStartedActivity removes the intent from the queue, so each check sees only
            // the activity that this row's click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The update row starts nothing here; it only toasts that the current version is the
        // latest.
        click(main, R.id.update_app);
        assertEquals("当前版本是最新版本！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutReturnsToTheLoginScreenAndLogsTheImOut() throws Exception {
        MainNavigationBarActivity main = openUserCenter("13700000002");
        click(main, R.id.logout);
        assertTrue(next(main) instanceof LoginActivity);
        // The IM logout can finish after the login screen has started, so the test polls until no
        // IM user is set.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EMClient.getInstance().getCurrentUser() == null;
            }
        });

        // a pull on the screen left behind logs no one in again, and the tab opens without a user
        pull((PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_ScrollView));
        // The sleep gives any background work started by the pull time to run; idling the looper
        // then runs the callbacks it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // After logout the stored current user is the empty string, not null, and the pull must
        // not have restored it.
        assertEquals("", AppConfig.getAppConfig(main).getCurrentUser());
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        // Opening tab 2 again with no stored user must not throw when its posted work runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editMyInfoSavesTheNicknameAndTheUserCenterShowsIt() throws Exception {
        MainNavigationBarActivity main = openUserCenter("13700000003");
        click(main, R.id.edit_user_info);
        // The intent is peeked rather than taken, so it stays queued for next(main) and can be
        // used later to hand back the result.
        Intent open = shadowOf(main).peekNextStartedActivityForResult().intent;
        EditUserInfoActivity edit = next(main);
        // An empty nickname must be refused with a toast before anything is sent.
        type(edit, R.id.user_nike, "");
        click(edit, R.id.email_sign_in_button);
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.user_nike, "明明");
        click(edit, R.id.email_sign_in_button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // The result is handed to main by the test. Even RESULT_CANCELED with no data is expected
        // to make the user center show the new nickname.
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        waitForText(main, R.id.user_name, "明明");
    }

    @Test
    public void changePasswordChecksTheInputThenLogsOutAndTheNewPasswordLogsIn() throws Exception {
        MainNavigationBarActivity main = openUserCenter("13700000004");
        click(main, R.id.edit_password);
        EditUserPasswordActivity edit = next(main);
        // The account field comes filled in with the logged-in account.
        assertEquals("13700000004", ((TextView) edit.findViewById(R.id.username)).getText().toString());
        // Each row holds the old password, the new one, the confirmation and the expected toast.
        // The last row leaves newpass1 in both new fields, so the next step only corrects the old
        // password.
        String[][] cases = {
                {"secret1", "newpass1", "newpass2", "输入的二次输入的密码不一样"},
                {"secret1", "12345", "12345", "密码长度为6-18位"},
                {"wrong11", "newpass1", "newpass1", "原密码错误"}};
        for (String[] c : cases) {
            type(edit, R.id.oldpassword, c[0]);
            type(edit, R.id.newpassword, c[1]);
            type(edit, R.id.confirmpassword, c[2]);
            click(edit, R.id.submit_button);
            waitForToast(c[3]);
            assertNull(shadowOf(edit).peekNextStartedActivity());
        }
        type(edit, R.id.oldpassword, "secret1");
        click(edit, R.id.submit_button);
        waitForStart(edit, LoginActivity.class);
        // Logging in with newpass1 shows that the new password was stored.
        login("13700000004", "newpass1");
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        MainNavigationBarActivity main = openUserCenter("13700000005");
        click(main, R.id.about);
        AboutActivity about = next(main);
        assertEquals("玩具家长", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        // The version label is expected to read 1.0.
        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }
}
