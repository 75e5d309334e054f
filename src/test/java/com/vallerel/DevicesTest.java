package com.vallerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hyphenate.chat.EMClient;
import com.vallerel.Api.ApiClient;
import com.vallerel.Device.BingDeviceActivity;
import com.vallerel.Device.EditDeviceActivity;
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.WifiManage.SearchAndConnectActivity;
import com.vallerel.WifiManage.SendWifiActivity;
import com.vallerel.client.MainNavigationBarActivity;
import com.vallerel.client.R;
import com.vallerel.common.AppConfig;
import com.vallerel.common.NetTools;
import com.vallerel.common.VoiceTouch;
import com.vallerel.stub.ToyStub;

import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wi-Fi pairing, binding, my devices, editing, shortcut keys, manual update, voice clips. */
public class DevicesTest extends AppTestSupport {
    /**
     * Each test here registers its accounts with the password "123456" written out.
     */
    private static final String A = "13800000001", B = "13800000002";
    /**
     * Stays null until startToy runs; later pair calls in the same test reuse the same toy and
     * port.
     */
    private ToyStub toy;

    /**
     * JUnit runs this before the superclass's stopServer, so the toy is stopped first.
     */
    @After
    public void stopToy() {
        if (toy != null) toy.stop();
    }

    /**
     * Checks, in order, a scan with no toy hotspot, a hotspot toy that refuses an empty Wi-Fi
     * name, and a full pairing. It then opens a send screen whose agent is gone.
     */
    @Test
    public void wifiPairingFindsTheToyAndSendsTheCredentials() throws Exception {
        MainNavigationBarActivity main = user(A, "家长");
        startToy();
        // The connection info's SSID is what the Wi-Fi form fills in as the network name.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        wifi().setConnectionInfo(info);
        Activity wifiInfo = mine(main, R.id.set_wifi);
        assertEquals("HomeNet", text(wifiInfo, R.id.wifi_name));
        type(wifiInfo, R.id.wifi_name, "");
        click(wifiInfo, R.id.email_sign_in_button);
        Activity search = next(wifiInfo);
        // A scan without a toy hotspot ends in the not-found dialog.
        scan("Neighbour");
        click(search, R.id.email_sign_in_button);
        waitForDialog("未找到玩具");
        // With the toy's hotspot in the scan the search reaches the toy. The serial number stored
        // in AppConfig is the SSID's part after the prefix: "YIYA_A1B2" gives "A1B2".
        scan("YIYA_A1B2");
        click(search, R.id.email_sign_in_button);
        waitForDialog("玩具拒绝连接，请重新开启下热点...WIFI名称为空");
        assertEquals("A1B2", new AppConfig().getSnName());

        // The second pairing reuses the already running toy; pair types the network name and
        // password that the toy must receive.
        Activity bind = pair(main, "C3D4");
        assertEquals("HomeNet", toy.getLastSsid());
        assertEquals("pw123456", toy.getLastPwd());
        assertEquals("C3D4", text(bind, R.id.device_number));

        // a send screen restored in a new process has no agent: the bind screen still opens
        SearchAndConnectActivity.wifiAgent = null;
        // Rebuilds the send screen from its extras alone, with the static agent cleared just
        // above.
        Intent restored = new Intent(RuntimeEnvironment.getApplication(), SendWifiActivity.class)
                .putExtra("wifiname", "HomeNet").putExtra("wifipwd", "pw123456").putExtra("SSID", "YIYA_C3D4");
        Activity send = Robolectric.buildActivity(SendWifiActivity.class, restored).setup().get();
        click(send, R.id.email_sign_in_button);
        assertTrue(next(send) instanceof BingDeviceActivity);
    }

    /**
     * Tries empty fields, a first binding with a voice clip, a toy already bound by another
     * account, and then a second toy on the same screen.
     */
    @Test
    public void bindDeviceChecksAndBindsTwoToys() throws Exception {
        MainNavigationBarActivity main = user(A, "家长");
        // The other account owns SN9, so binding SN9 must be refused.
        register(B, "123456", "别人");
        api("api/BingDevice", "userid", "2", "number", "SN9", "name", "别人的");
        Activity bind = pair(main, "SN1");
        type(bind, R.id.device_number, "");
        click(bind, R.id.email_sign_in_button);
        // The validation toasts are shown synchronously on the click, so no wait is needed.
        assertEquals("设备SN不能为空！", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.device_number, "SN1");
        click(bind, R.id.email_sign_in_button);
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.device_nike, "小熊");
        File clip = new File(VoiceTouch.mFileName + VoiceTouch.FileName);   // what the recorder leaves
        // The clip written here is sent with the binding; the server's device record for SN1 must
        // then point into its voice files.
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        click(bind, R.id.email_sign_in_button);
        waitForDialog("绑定成功");
        // Removed, so that later bindings find no clip.
        clip.delete();
        assertTrue(api("api/GetDivice", "number", "SN1").contains("files/voice"));

        bind = pair(main, "SN9");
        type(bind, R.id.device_nike, "小狗");
        click(bind, R.id.email_sign_in_button);
        waitForToast("该设备已被绑定");
        // After the refusal the same screen is retried with a free number.
        type(bind, R.id.device_number, "SN2");
        click(bind, R.id.email_sign_in_button);
        waitForDialog("绑定成功");

        // the server's "uploaduserlist" reloads the contacts: 我的设备 shows both without a new login
        waitFor(() -> DataSupport.where("DeviceNumber = ?", "0").find(ContactDeviceListSqlite.class).size() == 2);
        // The list shows the toys in the order they were bound.
        Activity list = mine(main, R.id.mydevice);
        assertEquals("小熊", text(row(list, 0), R.id.label));
        assertEquals("小狗", text(row(list, 1), R.id.label));
    }

    @Test
    public void myDevicesUnbindAndEdit() throws Exception {
        // user() binds SN1 and SN2 to the new account before logging in.
        MainNavigationBarActivity main = user(A, "家长", "SN1", "小熊", "SN2", "小狗");
        Activity list = mine(main, R.id.mydevice);
        assertEquals("小熊", text(row(list, 0), R.id.label));
        assertEquals("小狗", text(row(list, 1), R.id.label));
        // with the chat link down no contact reload comes: the screen's own change must hold
        EMClient.getInstance().logout(true, null);
        // Logging out of the chat client finishes asynchronously, so the test waits until no
        // current user is left.
        waitFor(() -> EMClient.getInstance().getCurrentUser() == null);
        // Unbinds the first row after confirming.
        row(list, 0).findViewById(R.id.id_unbound).performClick();
        pressOk();
        waitForToast("解绑成功");
        // The list shrinks because of the screen's own change to its data, and the remaining row
        // moves up.
        assertEquals(1, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("小狗", text(row(list, 0), R.id.label));
        // The server no longer lists SN1 for user 1.
        assertFalse(api("api/MyDeviceList", "userid", "1").contains("SN1"));
        // A newly opened list also shows a single toy.
        Activity reopened = mine(main, R.id.mydevice);
        assertEquals(1, ((ListView) reopened.findViewById(R.id.list)).getAdapter().getCount());
        // Uses the first list screen, whose row 0 now holds SN2; the edit intent is only checked,
        // not built.
        row(list, 0).findViewById(R.id.id_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditDeviceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("SN2", edit.getStringExtra("Number"));
    }

    @Test
    public void editDeviceFillsChecksAndSaves() throws Exception {
        MainNavigationBarActivity main = user(A, "家长", "SN1", "小熊");
        Activity list = mine(main, R.id.mydevice);
        row(list, 0).findViewById(R.id.id_edit).performClick();
        Activity edit = next(list);
        // The device details load asynchronously; the nickname field is filled by the same load.
        waitFor(() -> "SN1".equals(text(edit, R.id.sntext)));
        assertEquals("小熊", text(edit, R.id.device_nike));
        type(edit, R.id.device_nike, "");
        click(edit, R.id.email_sign_in_button);
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.device_nike, "大熊");
        click(edit, R.id.email_sign_in_button);
        waitForDialog("修改成功");
        // The server stores the new name.
        assertTrue(api("api/GetDivice", "number", "SN1").contains("\"Name\":\"大熊\""));

        server.stop();   // the device never loads: play has nothing to play
        row(list, 0).findViewById(R.id.id_edit).performClick();
        Activity offline = next(list);
        // With the server down the test needs only that the click returns without an exception.
        click(offline, R.id.playAudio);
    }

    @Test
    public void shortcutKeysShowPickAndReload() throws Exception {
        // B is registered first, so B gets ID 1 and A gets ID 2.
        register(B, "123456", "妈妈");
        register(A, "123456", "家长");   // id 2
        api("api/BingDevice", "userid", "2", "number", "SN1", "name", "小熊");
        // A's user sends request 1 to B and it is accepted, so B becomes linked to SN1.
        api("api/SponsorNewFriendMagess1", "fromUserId", "2", "toUserAccount", B);
        api("api/DeviceAddUser1", "NewFriendMagessID", "1");
        // Shortcut slot 0 of SN1 is set to B's account; the slots screen shows B's name in its
        // fathertext field.
        api("api/SetShortcutKeys", "number", "SN1", "k", "0", "Account", B);
        MainNavigationBarActivity main = login(A, "123456");
        // SN7 is saved twice. The picker must list only two rows, so the repeated number appears
        // once, before B.
        for (String account : new String[]{"SN7", "SN7", B}) {   // friend toys under SN1, as a contact load saves them
            ContactDeviceListSqlite friend = new ContactDeviceListSqlite();
            friend.setNumber(account);
            friend.setName("小狗");
            friend.setDeviceNumber("SN1");
            friend.save();
        }
        Activity devices = mine(main, R.id.setshortcutKey);
        row(devices, 0).findViewById(R.id.item_view).performClick();
        Activity slots = next(devices);
        waitFor(() -> "妈妈".equals(text(slots, R.id.fathertext)));
        // A slot with no contact shows the unset text.
        assertEquals("未设置", text(slots, R.id.Dtext));
        click(slots, R.id.Mom);
        // Peeked before next consumes it, so the same request can carry the picker's result back.
        Intent request = shadowOf(slots).peekNextStartedActivity();
        Activity pick = next(slots);
        ListView contacts = (ListView) pick.findViewById(R.id.list);
        assertEquals(2, contacts.getAdapter().getCount());
        assertEquals("SN7", text(row(pick, 0), R.id.account));
        assertEquals(B, text(row(pick, 1), R.id.account));
        assertEquals("小狗", text(row(pick, 1), R.id.label));
        // Picks the first contact, SN7, and confirms.
        row(pick, 0).findViewById(R.id.item_view).performClick();
        pressOk();
        waitForToast("设置成功");
        assertTrue(pick.isFinishing());
        // Robolectric does not deliver results between screens built by hand, so the picker's
        // result is passed to the slots screen here.
        shadowOf(slots).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The slot now shows the name saved for SN7.
        waitFor(() -> "小狗".equals(text(slots, R.id.Momtext)));
    }

    /**
     * Each row sends one command for the user's toy. For an account with no toy, the contacts row
     * must stop at the no-toy toast.
     */
    @Test
    public void manualUpdateSendsEachCommand() throws Exception {
        MainNavigationBarActivity main = user(A, "家长", "SN1", "小熊");
        Activity upload = mine(main, R.id.uploadSendCmdMsgGetMultimedia);
        for (int row : new int[]{R.id.shortcut, R.id.contacts, R.id.multimedia, R.id.upadhrdwareapk}) {
            // All four rows end in the same toast text. Without the reset, the previous row's
            // toast would satisfy the wait straight away.
            ShadowToast.reset();
            click(upload, row);
            // Only the hardware update row asks for confirmation first.
            if (row == R.id.upadhrdwareapk) {
                waitForDialog("是否要更新玩具版本");
                pressOk();
            }
            waitForToast("更新已经成功提交！");
        }
        // After logging out, user() logs in a second account that has no toys.
        click(main, R.id.logout);
        main = user(B, "别人");
        upload = mine(main, R.id.uploadSendCmdMsgGetMultimedia);
        click(upload, R.id.contacts);
        waitForToast("您还没有绑定玩具");
    }

    @Test
    @Config(shadows = LoudRecorder.class, instrumentedPackages = "com.vallerel.common")   // VoiceTouch's clock follows the looper's
    public void voiceClipRecordsWhileHeldAndPlays() throws Exception {
        // Registration leads to the info screen that holds the recorder button.
        Activity login = launch();
        click(login, R.id.register);
        Activity reg = next(login);
        type(reg, R.id.username, A);
        type(reg, R.id.password, "123456");
        type(reg, R.id.confirm_password, "123456");
        click(reg, R.id.email_sign_in_button);
        Activity info = next(reg);
        View button = info.findViewById(R.id.recorder);
        LoudRecorder.amplitude = 0;
        ImageView mic = (ImageView) info.findViewById(R.id.mic_image);

        // Holding the button starts a recorder. idle advances the looper's clock, and VoiceTouch
        // times itself from that clock.
        touch(button, MotionEvent.ACTION_DOWN);
        idle(300);
        // Set by the shadow when the app asks a recorder for its level.
        LoudRecorder recorder = LoudRecorder.last;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(View.VISIBLE, mic.getVisibility());
        Object quiet = mic.getDrawable();
        // A loud level must swap the mic image on the next poll.
        LoudRecorder.amplitude = 30000;
        idle(400);
        assertNotSame(quiet, mic.getDrawable());
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.INVISIBLE, mic.getVisibility());
        // A long enough hold shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A 50 ms hold is too short. No new recorder is asked for its level, so last is still the
        // first one.
        touch(button, MotionEvent.ACTION_DOWN);
        idle(50);
        touch(button, MotionEvent.ACTION_UP);
        idle(500);
        assertEquals("时间太短，无法录音", ShadowToast.getTextOfLatestToast());
        assertEquals(recorder, LoudRecorder.last);

        // released with nothing captured: the recorder is released and its broken clip dropped
        File clipFile = new File(VoiceTouch.mFileName + VoiceTouch.FileName);
        // This round's stop throws, so the recorder must be released and the clip file deleted.
        touch(button, MotionEvent.ACTION_DOWN);
        idle(300);
        Files.write(clipFile.toPath(), new byte[]{1});   // what the recorder leaves
        LoudRecorder.noData = true;
        touch(button, MotionEvent.ACTION_UP);
        LoudRecorder.noData = false;
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, LoudRecorder.last.getState());
        assertFalse(clipFile.exists());

        // the recorder cannot prepare: it is released and the mic goes away
        LoudRecorder.noStorage = true;
        touch(button, MotionEvent.ACTION_DOWN);
        idle(300);
        LoudRecorder.noStorage = false;
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, LoudRecorder.last.getState());
        assertEquals(View.INVISIBLE, mic.getVisibility());
        touch(button, MotionEvent.ACTION_UP);

        String clip = VoiceTouch.mFileName + VoiceTouch.FileName;
        // Registers a 2000 ms clip with no preparation delay, so the shadow player can prepare and
        // start the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of each player the app creates.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        click(info, R.id.playAudio);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(clip), player[0].getDataSource());

        // an unreadable clip: the player is released, not started in a bad state
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new IOException("unreadable"));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            player[0] = shadow;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        click(info, R.id.playAudio);
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    /**
     * 5 min 30 s are charged as 6 minutes, so 100 drops to 94.
     */
    @Test
    public void callMinutesAreCutRoundedUp() throws Exception {
        register(A, "123456", "家长");
        // A new account starts with 100 call minutes.
        assertTrue(api("api/Login", "UserName", A, "Pwd", "123456").contains("\"VoiceTime\":100"));
        ApiClient.CutVoiceTime("SN1", A, "05:30");
        // The cut is sent asynchronously, so the test polls the login answer until it changes.
        waitFor(() -> api("api/Login", "UserName", A, "Pwd", "123456").contains("\"VoiceTime\":94"));
    }

    /** The recorder's level, set by the test; the last recorder asked for it. */
    @Implements(MediaRecorder.class)
    public static class LoudRecorder extends ShadowMediaRecorder {
        /**
         * Shared by every shadowed recorder and returned on every poll.
         */
        static int amplitude;
        /**
         * The recorder polled most recently, so a test can tell whether a new one was created.
         */
        static LoudRecorder last;
        static boolean noStorage, noData;   // prepare and stop fail as on a device

        /**
         * The shadow's signature declares no IOException, yet the app must see the checked
         * exception that the real prepare throws, hence raise.
         */
        @Implementation
        protected void prepare() {
            if (noStorage) DevicesTest.<RuntimeException>raise(new IOException("no storage"));
            super.prepare();
        }

        @Implementation
        protected void stop() {
            if (noData) throw new RuntimeException("stop failed");
            super.stop();
        }

        /**
         * Records which instance was polled before answering.
         */
        @Implementation
        protected int getMaxAmplitude() {
            last = this;
            return amplitude;
        }
    }

    // ---- helpers

    /** Throws a checked exception where the shadow's signature declares none. */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> void raise(Exception e) throws E {
        // The cast to E is unchecked and erased, so the exception is thrown unchanged. With E
        // taken as RuntimeException the caller needs no throws clause.
        throw (E) e;
    }

    /** Registers the user, binds the given toys (sn, name, ...) to it on the server and logs in. */
    private MainNavigationBarActivity user(String account, String name, String... toys) throws Exception {
        register(account, "123456", name);
        // Pulls the number after "ID": from the login answer; for a reply holding "ID":7 this
        // gives "7". If several matched, the greedy leading .* would leave the last one.
        String id = api("api/Login", "UserName", account, "Pwd", "123456").replaceAll(".*\"ID\":(\\d+).*", "$1");
        // toys holds number and name pairs, read two at a time.
        for (int i = 0; i < toys.length; i += 2) {
            api("api/BingDevice", "userid", id, "number", toys[i], "name", toys[i + 1]);
        }
        return login(account, "123456");
    }

    /** Opens a row of the 我的 tab. */
    private Activity mine(MainNavigationBarActivity main, int row) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        // Runs the tab's posted work, so the row is there to be clicked.
        idle(0);
        click(main, row);
        return next(main);
    }

    /** 设置WIFI with the toy's hotspot YIYA_sn in the scan: search, the toy accepts, send again, bind screen. */
    private Activity pair(MainNavigationBarActivity main, String sn) throws Exception {
        // Starts the toy once and places its hotspot in the scan before the Wi-Fi form opens.
        startToy();
        scan("YIYA_" + sn);
        Activity wifiInfo = mine(main, R.id.set_wifi);
        type(wifiInfo, R.id.wifi_name, "HomeNet");
        type(wifiInfo, R.id.wifi_pwd, "pw123456");
        click(wifiInfo, R.id.email_sign_in_button);
        Activity search = next(wifiInfo);
        click(search, R.id.email_sign_in_button);
        waitForStart(search, SendWifiActivity.class);
        Activity send = next(search);
        assertEquals("YIYA_" + sn, text(send, R.id.kidswifi_name));
        // Takes the toy's receive count before sending, so the wait sees only this send; the
        // screen that opens then is the bind screen.
        final int sent = toy.getReceived();
        click(send, R.id.email_sign_in_button);
        waitFor(() -> toy.getReceived() > sent);
        return next(send);
    }

    /** The toy stand-in on 127.0.0.1, where the hotspot's gateway points. */
    private void startToy() {
        // The port property and the DHCP gateway are set once per test along with the toy.
        if (toy == null) {
            toy = new ToyStub(0);
            System.setProperty("vallerel.toy.port", String.valueOf(toy.getPort()));
            DhcpInfo dhcp = new DhcpInfo();
            // DhcpInfo keeps the address in little-endian byte order: bytes 7f 00 00 01 read as
            // 127.0.0.1.
            dhcp.gateway = 0x0100007f;
            wifi().setDhcpInfo(dhcp);
        }
    }

    private ShadowWifiManager wifi() {
        // The shadow of the application's WifiManager, which the app also reads.
        return shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
    }

    private void scan(String ssid) {
        // Replaces the scan list with a single strong 2412 MHz result for the given SSID.
        wifi().setScanResults(Collections.singletonList(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", -50, 2412)));
    }

    private void waitForDialog(final String message) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Looks only at the latest dialog while it is showing, and matches part of its message
            // text.
            TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
            return m != null && m.getText().toString().contains(message);
        });
    }

    private View row(Activity activity, int i) {
        // Idles so the list has laid out its children. getChildAt counts only rows that exist on
        // screen.
        idle(0);
        return ((ListView) activity.findViewById(R.id.list)).getChildAt(i);
    }

    private static String text(Object from, int id) {
        // Takes either an Activity or a View as the place to look up the id.
        View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void touch(View v, int action) {
        // Down time and event time are the current uptime; the touch lands at (1, 1) with no meta
        // state.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; 0 runs only what
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
