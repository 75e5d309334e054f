/*
 * Drives the login screen under Robolectric: what a successful login leaves behind (the stored
 * user and the IM session), that bad input is caught on the fields before anything is sent, and
 * how a refused password and the forgot-password link show up. Each test registers its own account
 * number, so no test needs another's account.
 */
package com.vallerel;

import android.app.Activity;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCloud;
import com.vallerel.client.MainNavigationBarActivity;
import com.vallerel.client.R;
import com.vallerel.common.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestSupport {

    @Test
    public void logInStoresTheUserLogsIntoTheImAndOpensTheMainScreen() throws Exception {
        register("13800000001", "secret1", "小明");
        MainNavigationBarActivity main = login("13800000001", "secret1");
        // The stored current user is JSON text; matching the quoted Account pair as a substring
        // checks it without parsing.
        assertTrue(AppConfig.getAppConfig(main).getCurrentUser().contains("\"Account\":\"13800000001\""));
        assertEquals("13800000001", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void aDifferentImPasswordIsResetOnTheServerAndTheLoginGoesOn() throws Exception {
        register("13800000002", "secret2", "小红");
        // Gives the IM side a password that differs from the app one before logging in; the test
        // only checks that the IM session still ends up on this account.
        EMCloud.resetPassword("13800000002", "stale");
        login("13800000002", "secret2");
        assertEquals("13800000002", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void inputMistakesAreMarkedAndSendNothing() {
        Activity login = launch();
        TextView phone = (TextView) login.findViewById(R.id.phone);
        TextView password = (TextView) login.findViewById(R.id.password);
        // Each row holds the phone text, the password text, which field must carry the error, and
        // the exact error text. The rows are an empty phone, a 10-digit phone, an empty password,
        // and passwords of 5 and 19 characters, one below and one above 6-18.
        String[][] cases = {
                {"", "secret1", "phone", "此项不能为空"},
                {"1380000000", "secret1", "phone", "手机号必须是11位"},
                {"13800000001", "", "password", "此项不能为空"},
                {"13800000001", "12345", "password", "密码长度为6-18位"},
                {"13800000001", "1234567890123456789", "password", "密码长度为6-18位"}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            password.setText(c[1]);
            click(login, R.id.email_sign_in_button);
            // String.valueOf turns a missing error into the text "null", so an unmarked field
            // fails the comparison instead of throwing.
            TextView marked = c[2].equals("phone") ? phone : password;
            assertEquals(c[3], String.valueOf(marked.getError()));
        }
        // After all five attempts, the absence of any dialog or started activity shows that none
        // of the inputs got past the field checks.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndForgotPasswordShowsTheAdmin() throws Exception {
        register("13800000003", "secret3", "小刚");
        Activity login = launch();
        type(login, R.id.phone, "13800000003");
        type(login, R.id.password, "wrong12");
        click(login, R.id.email_sign_in_button);
        waitForToast("密码错误");
        // A refused password must leave the user on the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        click(login, R.id.forgotpassword);
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString().contains("提示"));
    }
}
