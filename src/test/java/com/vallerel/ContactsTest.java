package com.vallerel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hyphenate.chat.EMCloud;
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.Tree.Basebean.Node;
import com.vallerel.UserManage.SearchFriendActivity;
import com.vallerel.UserManage.UserInfoActivity;
import com.vallerel.client.ChatActivity;
import com.vallerel.client.MainNavigationBarActivity;
import com.vallerel.client.NewFriendList;
import com.vallerel.client.R;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts tree, user info, share requests, share a device. */
public class ContactsTest extends AppTestSupport {
    /**
     * Both accounts share PWD; A is registered first, which makes it user ID 1 on the fresh
     * server.
     */
    static final String A = "13800000001", B = "13800000002", PWD = "123456";

    @Before
    public void users() {
        register(A, PWD, "小明");   // ID 1
        register(B, PWD, "小红");   // ID 2
        // Toy SN001 belongs to user 1; every test here relies on it as the toy that gets shared
        // with B.
        api("api/BingDevice", "userid", "1", "number", "SN001", "name", "皮皮");
    }

    @Test
    public void treeShowsContactsExpandsOpensAndDeletes() throws Exception {
        // B gets its own toy. B sends request 1 to A, and accepting that request gives A a link to
        // B's toy.
        api("api/BingDevice", "userid", "2", "number", "SN002", "name", "豆豆");
        api("api/SponsorNewFriendMagess1", "fromUserId", "2", "toUserAccount", A);
        api("api/DeviceAddUser1", "NewFriendMagessID", "1");   // 小明 joins 豆豆; 皮皮 is an others' device
        EMCloud.sendText(A, B, "你好");
        // Tab index 1 holds the contacts tree.
        MainNavigationBarActivity main = tab(login(B, PWD), 1);
        ListView tree = (ListView) main.findViewById(R.id.id_tree);
        // Only the two group nodes show while the tree is collapsed.
        assertEquals(Arrays.asList("我的好友", "豆豆的好友"), labels(tree));
        clickRow(tree, "我的好友");
        // Clicking a group inserts its children right after it in the list.
        assertEquals(Arrays.asList("我的好友", "系统管理员", "皮皮", "豆豆的好友"), labels(tree));
        clickRow(tree, "系统管理员");
        // The admin row starts a screen whose intent carries requestCode 3.
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("requestCode", 0));
        // Collapses the first group again, so the next expected list holds only the second group's
        // children.
        clickRow(tree, "我的好友");
        clickRow(tree, "豆豆的好友");
        // 皮皮 is 豆豆's friend toy: its admin 小明 is one of 豆豆's people
        assertEquals(Arrays.asList("我的好友", "豆豆的好友", "豆豆(管理玩具)", "皮皮（好友玩具）", "小明（好友）"), labels(tree));

        clickRow(tree, "小明（好友）");
        // The user row is started for a result, so the main screen can later receive the deletion
        // result. The extra requestCode 2 marks the user-info screen.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, opened.intent.getIntExtra("requestCode", 0));
        // Built by hand from the captured intent, because Robolectric does not open it by itself.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, opened.intent).setup().get();
        click(info, R.id.send);   // 发送: the chat with 小明
        ChatActivity chat = next(info);
        assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getCount());
        click(info, R.id.del);    // 删除
        // The delete answer arrives on another thread; the screen finishes once it has been
        // handled.
        waitFor(info::isFinishing);
        // Result code 101 is what the main screen receives for a deleted contact.
        assertEquals(101, shadowOf(info).getResultCode());
        // the server's "uploaduserlist" reloads the tables: without 小明, 皮皮 is no friend toy any more
        waitFor(() -> DataSupport.where("Number = ?", "SN001").find(ContactDeviceListSqlite.class).isEmpty());
        // Hands the finished screen's result back to the main screen, which Robolectric would not
        // do by itself.
        shadowOf(main).receiveResult(opened.intent, 101, shadowOf(info).getResultIntent());
        // Expanded again after the reload, the group must now hold only the managed toy.
        clickRow(tree, "豆豆的好友");
        assertEquals(Arrays.asList("我的好友", "豆豆的好友", "豆豆(管理玩具)"), labels(tree));
    }

    @Test
    public void shareRequestDeclinedThenAccepted() throws Exception {
        // User 1 asks B to share its toy SN001; the request list labels the row with that toy's
        // name.
        api("api/SponsorNewFriendMagess1", "fromUserId", "1", "toUserAccount", B);
        MainNavigationBarActivity main = tab(login(B, PWD), 1);
        click(main, R.id.newfriend);
        NewFriendList requests = next(main);
        final ListView list = (ListView) requests.findViewById(R.id.list);
        // The adapter is set only after the request list arrives from the server, so both the
        // adapter and the count are waited for.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        // getView with a null convertView builds a fresh row from the adapter's current data.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("皮皮", text(row, R.id.label));

        // Tapping a row opens a confirm dialog; the negative button declines the request.
        row.findViewById(R.id.item_view).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);   // declined: the notice only
        // Declining shows no toast to wait for. The sleep lets the background answer come in, and
        // idle then runs whatever it posted. The row must still offer the agree button.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("同意", text(list.getAdapter().getView(0, null, list), R.id.manage));

        // The row built before still carries its click listener for position 0.
        row.findViewById(R.id.item_view).performClick();
        pressOk();
        waitFor(() -> "已同意".equals(text(list.getAdapter().getView(0, null, list), R.id.manage)));
        // After acceptance the shared toy is stored locally exactly once.
        waitFor(() -> DataSupport.where("Number = ?", "SN001").find(ContactDeviceListSqlite.class).size() == 1);
    }

    @Test
    public void acceptedAndRefusedRequestsShowAsTheyAre() throws Exception {
        register("13800000003", PWD, "小刚");   // ID 3
        api("api/BingDevice", "userid", "3", "number", "SN003", "name", "乐乐");
        api("api/SponsorNewFriendMagess1", "fromUserId", "1", "toUserAccount", B);   // request 1: 皮皮
        api("api/SponsorNewFriendMagess1", "fromUserId", "3", "toUserAccount", B);   // request 2: 乐乐, listed first
        MainNavigationBarActivity main = tab(login(B, PWD), 1);
        click(main, R.id.newfriend);
        NewFriendList requests = next(main);
        final ListView list = (ListView) requests.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);

        // Position 1 is request 1, the older one.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_view).performClick();   // 皮皮
        pressOk();
        waitFor(() -> "已同意".equals(text(list.getAdapter().getView(1, null, list), R.id.manage)));

        // the handled row, reused for the pending request, shows it as pending
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        // Passing the handled row as convertView checks that the adapter restores the pending
        // colour instead of keeping the handled row's style.
        assertEquals(requests.getResources().getColor(R.color.title_text),
                ((TextView) reused.findViewById(R.id.manage)).getCurrentTextColor());

        // 乐乐's request was accepted elsewhere: the refusal also closes the loading dialog
        api("api/DeviceAddUser1", "NewFriendMagessID", "2");
        // Request 2 was already accepted through the server just above, so answering it in the app
        // must fail with the already-handled toast.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_view).performClick();
        pressOk();
        waitForToast("该请求已处理");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * B has no toy at first. The search must reject an unknown account, open the user-info screen
     * for A, and send the share request only after B binds a toy.
     */
    @Test
    public void shareDeviceFindsAccountAndSendsRequest() throws Exception {
        // Tab index 2 holds the page with the share-device row.
        MainNavigationBarActivity main = tab(login(B, PWD), 2);
        click(main, R.id.shareddevices);
        SearchFriendActivity search = next(main);
        type(search, R.id.username, "13900000000");
        click(search, R.id.sign_in_button);
        // An account the server does not know only shows a toast and opens no screen.
        waitForToast("账号不存在");
        type(search, R.id.username, A);
        click(search, R.id.sign_in_button);
        waitForStart(search, UserInfoActivity.class);
        UserInfoActivity info = next(search);
        // For an account found by search the add button is visible.
        assertEquals(View.VISIBLE, info.findViewById(R.id.add).getVisibility());
        assertEquals(A, text(info.getWindow().getDecorView(), R.id.user_account));

        click(info, R.id.add);   // 添加: 小红 has no toy yet
        waitForToast("您还没有绑定玩具");
        // Binding a toy to user 2 on the server lets the second add succeed.
        api("api/BingDevice", "userid", "2", "number", "SN002", "name", "豆豆");
        click(info, R.id.add);
        waitForToast("共享请求已发送");
        // The user-info screen closes itself once the request is sent.
        assertTrue(info.isFinishing());
    }

    /**
     * Selects a bottom tab and then idles the main looper, so the tab's posted work has run before
     * its views are looked up.
     */
    private MainNavigationBarActivity tab(MainNavigationBarActivity main, int position) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(position);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Reads the tree in display order; the children of collapsed nodes are not in the adapter, so
     * they do not appear.
     */
    private static List<String> labels(ListView tree) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < tree.getCount(); i++) {
            labels.add(((Node) tree.getItemAtPosition(i)).getName());
        }
        return labels;
    }

    /**
     * The label must be on screen at the time; if labels repeat, the first match is clicked.
     */
    private static void clickRow(ListView tree, String label) {
        shadowOf(tree).performItemClick(labels(tree).indexOf(label));
    }

    /**
     * The id must name a TextView inside the given view; the text is copied to a String for
     * comparison.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
