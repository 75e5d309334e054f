/*
 * Covers the two-step sign-up. The first screen takes the account and the password twice; the
 * second takes a nickname and optionally a head photo and a voice clip. fillFirstStep walks from
 * the launcher through step one and returns the info screen that follows. One test completes
 * registration and logs in with the new account; the other feeds bad input to each step and checks
 * the toast that refuses it.
 */
package com.vallerel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.vallerel.UserManage.LoginActivity;
import com.vallerel.UserManage.RegisterActivity;
import com.vallerel.UserManage.RegisterInfoActivity;
import com.vallerel.client.R;
import com.vallerel.common.AppConfig;
import com.vallerel.common.VoiceTouch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestSupport {

    /**
     * Leaves the launcher through the register link, fills step one with valid values and returns
     * the screen that step one starts.
     */
    private RegisterInfoActivity fillFirstStep(String account) {
        Activity login = launch();
        click(login, R.id.register);
        RegisterActivity register = next(login);
        type(register, R.id.username, account);
        type(register, R.id.password, "secret9");
        type(register, R.id.confirm_password, "secret9");
        click(register, R.id.email_sign_in_button);
        return next(register);
    }

    @Test
    public void aNewAccountWithAHeadPhotoAndVoiceClipReachesTheLoginScreenAndCanLogIn() throws Exception {
        RegisterInfoActivity info = fillFirstStep("13900000001");
        // 相册, then the crop returns the picture under request code 1011
        click(info, R.id.select_head);
        // The positive button starts a picker for a result. Answering it with a content URI leads
        // the screen to start a crop request, which is read next.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // The crop's answer hands back a 20x20 bitmap under the data extra.
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        // Writing a three-byte file at the recorder's path gives the screen a voice clip without
        // recording anything.
        File clip = new File(VoiceTouch.mFileName + VoiceTouch.FileName);   // what the recorder leaves
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        type(info, R.id.user_nike, "新用户");
        click(info, R.id.email_sign_in_button);
        waitForStart(info, LoginActivity.class);
        waitForToast("恭喜您,注册帐号成功！");
        // The clip is deleted once registration is done, so the file does not carry over into
        // other tests.
        clip.delete();
        // the head photo and the clip were uploaded: the server gives their addresses back at login
        String user = AppConfig.getAppConfig(login("13900000001", "secret9")).getCurrentUser();
        assertTrue(user, user.contains("files/image") && user.contains("files/voice"));
    }

    @Test
    public void inputMistakesOfBothStepsAndATakenAccountAreRefused() throws Exception {
        Activity login = launch();
        click(login, R.id.register);
        RegisterActivity register = next(login);
        // Each row holds the account, the password, the confirmation and the expected toast. The
        // rows are a 10-digit account, passwords of 5 and 17 characters (just outside 6-16) and a
        // confirmation that differs; none of them may start the next screen.
        String[][] cases = {
                {"1390000000", "secret9", "secret9", "用户名不是手机号"},
                {"13900000002", "12345", "12345", "密码长度不能小于6位,大于16位"},
                {"13900000002", "12345678901234567", "12345678901234567", "密码长度不能小于6位,大于16位"},
                {"13900000002", "secret9", "secret8", "二次密码不一样"}};
        for (String[] c : cases) {
            type(register, R.id.username, c[0]);
            type(register, R.id.password, c[1]);
            type(register, R.id.confirm_password, c[2]);
            click(register, R.id.email_sign_in_button);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(register).peekNextStartedActivity());
        }

        // The account is registered first, so step two is reached with valid step-one input and
        // can fail on the server. Before that, an empty nickname is refused on the screen itself.
        register("13900000003", "secret9", "旧用户");
        RegisterInfoActivity info = fillFirstStep("13900000003");
        click(info, R.id.email_sign_in_button);
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        type(info, R.id.user_nike, "重名");
        click(info, R.id.email_sign_in_button);
        waitForToast("账号已被注册");
        assertNull(shadowOf(info).peekNextStartedActivity());
    }
}
