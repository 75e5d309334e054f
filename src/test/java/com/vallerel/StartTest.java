/*
 * Checks that with nothing stored the launcher opens the login screen, that the phone field exists
 * and that the app name resource holds the expected text.
 */
package com.vallerel;

import android.app.Activity;

import com.vallerel.UserManage.LoginActivity;
import com.vallerel.client.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestSupport {

    @Test
    public void launcherWithNoStoredUserOpensLogin() {
        Activity first = launch();
        assertTrue(first instanceof LoginActivity);
        assertNotNull(first.findViewById(R.id.phone));
        assertEquals("玩具家长", first.getString(R.string.app_name));
    }
}
