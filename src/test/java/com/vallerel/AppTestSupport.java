package com.vallerel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hyphenate.chat.EMCloud;
import com.vallerel.client.MainNavigationBarActivity;
import com.vallerel.client.R;
import com.vallerel.common.AppConfig;
import com.vallerel.common.NetTools;
import com.vallerel.stub.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the server stand-in on this machine, the app started from its launcher, and waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    private static int port;
    protected AppServer server;

    @Before
    public void startServer() {
        // ApiClient.BASE_URL is read once per class loader, so the server comes back on the same port.
        server = new AppServer(port);
        port = server.getPort();
        System.setProperty("vallerel.api.url", server.getBaseUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        EMCloud.reset();
        Field config = AppConfig.class.getDeclaredField("appConfig");
        config.setAccessible(true);
        config.set(null, null);
    }

    /** Starts the app from its launcher and follows the screen it opens, if any. */
    protected Activity launch() {
        Activity main = Robolectric.buildActivity(MainNavigationBarActivity.class).setup().get();
        return shadowOf(main).peekNextStartedActivity() == null ? main : next(main);
    }

    /** Builds the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected void waitForStart(final Activity from, final Class<?> screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(from).peekNextStartedActivity();
                while (next != null && next.getComponent() == null) {
                    shadowOf(from).getNextStartedActivity(); // a system screen: picker, crop, camera
                    next = shadowOf(from).peekNextStartedActivity();
                }
                return next != null && next.getComponent().getClassName().equals(screen.getName());
            }
        });
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Presses a button of the dialog shown last. */
    protected void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void pressOk() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Registers an account on the server, as RegisterInfoActivity's call does. */
    protected void register(String account, String password, String name) {
        api("api/Register", "phoneCode", account, "Password", password, "ConfirmPassword", password, "Name", name);
    }

    /** Posts to the server stand-in as NetTools' multipart calls do (keys and values in turn); the answer must be a success. */
    protected String api(String path, String... keysAndValues) {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        String reply = NetTools.postMulitPartFormPrams(server.getBaseUrl() + path, params, new ArrayList());
        assertTrue(reply, reply.contains("\"IsSuccess\":true"));
        return reply;
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    protected MainNavigationBarActivity login(String account, String password) throws Exception {
        Activity login = launch();
        type(login, R.id.phone, account);
        type(login, R.id.password, password);
        click(login, R.id.email_sign_in_button);
        waitForStart(login, MainNavigationBarActivity.class);
        return next(login);
    }
}
