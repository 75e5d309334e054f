/*
 * Static gateway from the Android app to the server's "api/..." endpoints. Each public method
 * packs its arguments into form fields and sends them one of three ways. post() shows a loading
 * dialog when a Context is set, and postLucency() sends with no dialog; both use the shared
 * AsyncHttpClient and report to the caller's AsyncHttpResponseHandler. The file-upload methods
 * instead run NetTools multipart posts on a new thread and report through an Android Handler. The
 * Context, the cookie store and the single current dialog are static state shared by all calls, so
 * setContext is expected to run before any method that shows a dialog.
 */
package com.vallerel.Api;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dou361.dialogui.DialogUIUtils;
import com.vallerel.common.FileItem;
import com.vallerel.common.NetTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与服务端接口的对接
 */
public class ApiClient {

    // A setting: runs and tests point it at a server on this machine.
    public final static String BASE_URL = System.getProperty("vallerel.api.url", "http://www.appserver.example/");
    /**
     * Passed to AsyncHttpClient.setTimeout, which takes milliseconds, so each request may wait up
     * to 100 seconds; it is reapplied on every send because the client is shared and public.
     */
    private final static int TIMEOUT = 100000;
    private static final String PAGESIZE="15";
    private static final String TAG = "ApiClient";
    /**
     * Built only in setContext, so getCookieStore returns null until setContext has run.
     */
    private static PersistentCookieStore myCookieStore;

    /**
     * One client serves every request in the app; changing its settings from outside affects all
     * later calls made here.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();
    private static Context mContext;
    /**
     * Holds only the most recently shown loading dialog: each new show overwrites it, so
     * dialogHide can close just that one.
     */
    private static Dialog dialog;

    /**
     * Sets the Context used for loading dialogs and the cookie store; calling it again replaces
     * both with new instances.
     */
    public static void setContext(Context c) {
        mContext = c;
        myCookieStore = new PersistentCookieStore(mContext);
    }

    /**
     * Callers close the loading dialog here, usually from their response callbacks, since post()
     * and the upload methods open it but never close it themselves.
     */
    public static void dialogHide() {
        DialogUIUtils.dismiss(dialog);
    }
    public static PersistentCookieStore getCookieStore(){
        return myCookieStore;
    }

    /**
     * Resolves the path against BASE_URL, and AsyncHttpClient adds the params to the URL as a
     * query string.
     */
    private static void get(String urlString, RequestParams params,
                            AsyncHttpResponseHandler res) {
        client.setTimeout(TIMEOUT);
        client.get(getAbsoluteUrl(urlString), params, res);
    }


    /**
     * Sends a form POST and, only when a Context has been set, blocks the screen with a "请求中"
     * loading dialog until dialogHide is called.
     */
    private static void post(String urlString, RequestParams params,
                             AsyncHttpResponseHandler res)
    {

            client.setTimeout(TIMEOUT);
        Log.d("POSTURL", urlString);
        if (mContext != null) {
            // The previous request's dialog is closed, since only the newest can be hidden.
            DialogUIUtils.dismiss(dialog);
            dialog = DialogUIUtils.showLoading(mContext, "请求中,请稍候...", true, true, true, true).show();
        }
            client.post(getAbsoluteUrl(urlString), params, res);

    }
    /**
     * Same request as post() but with no dialog, so the screen shows nothing while the request
     * runs; used for background or silent refreshes.
     */
    private static void postLucency(String urlString, RequestParams params,
                             AsyncHttpResponseHandler res)
    {

        client.setTimeout(TIMEOUT);
        Log.d("POSTURL", urlString);
        client.post(getAbsoluteUrl(urlString), params, res);

    }
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * Silent request; the int id is sent as its decimal string, e.g. 42 becomes "42".
     */
    public static void ContactListDB(int userid,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("userid", String.valueOf(userid));
        Log.d(TAG, "ContactList params: " + params);
        postLucency("api/ContactList", params, res);
    }
    /**
     * Login shows the loading dialog, while LoginLucency below posts to the same endpoint
     * silently; both send the password under the field name "Pwd".
     */
    public static void Login(String UserName,String Password,AsyncHttpResponseHandler res){
        RequestParams params = new RequestParams();
        params.put("UserName", UserName);
        params.put("Pwd", Password);
        Log.d(TAG, "userLogin");
        post("api/Login", params, res);
    }
    public static void LoginLucency(String UserName,String Password,AsyncHttpResponseHandler res){
        RequestParams params = new RequestParams();
        params.put("UserName", UserName);
        params.put("Pwd", Password);
        Log.d(TAG, "userLogin");
        postLucency("api/Login", params, res);
    }
    /**
     * All four values go to the server exactly as given; nothing here checks that newpassword and
     * confirmpassword match.
     */
    public static void UpdatePassword(String username,String newpassword,String confirmpassword,String oldpassword,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("newpassword", newpassword);
        params.put("confirmpassword", confirmpassword);
        params.put("oldpassword", oldpassword);
        Log.d(TAG, "UpdatePassword");
        post("api/UpdatePassword", params, res);
    }

    /**
     * Sends the duration as a decimal string under "voiceTime" with no dialog; the String overload
     * further down computes this number from display text.
     */
    public static void CutVoiceTime(String toUser,String fromUser,int voiceTime,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("toUser", toUser);
        params.put("fromUser", fromUser);
        params.put("voiceTime", String.valueOf(voiceTime));
        Log.d(TAG, "CutVoiceTime params: " + params);
        postLucency("api/CutVoiceTime", params, res);
    }
    /**
     * Shows the loading dialog; the device id goes under "DeviceId".
     */
    public static void UnboundMyDevice(String DeviceId,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("DeviceId", DeviceId);
        Log.d(TAG, "UnboundMyDevice params: " + params);
        post("api/UnboundMyDevice", params, res);
    }
    /**
     * Upload path: text fields and any existing files are posted as multipart form data off the UI
     * thread, and the outcome comes back as a Message on the given Handler, not through
     * AsyncHttpResponseHandler.
     */
    public static void EditUserInfo(String userID,String name,File Voice,File Image,final Handler handler) {
        // Shown without first dismissing the previous dialog and without the null-Context check
        // used in post(); the field now points only at this new dialog.
        dialog = DialogUIUtils.showLoading(mContext, "加载中,请稍候...", true, true, true, true).show();
        final List<FileItem> items = new ArrayList<FileItem>();
        final String url = BASE_URL + "api/EditUserInfo";

        // Only files that exist on disk are attached, under the part names "Voice" and "Image";
        // both File arguments must be non-null because exists() is called on them.
        if (Voice.exists()) {
            FileItem fi = new FileItem("Voice", Voice.getAbsolutePath());
            items.add(fi);
        }
        if (Image.exists()) {
            FileItem fImage = new FileItem("Image", Image.getAbsolutePath());
            items.add(fImage);
        }
        final Map<String,Object> params=new HashMap<String,Object>();
        params.put("userID",userID);
        params.put("name",name);
        // NetTools.postMulitPartFormPrams returns the response body as a String, so it waits for
        // the whole exchange; running it on a new thread keeps that wait off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ret = NetTools.postMulitPartFormPrams(url, params, items);
                Log.d(TAG, "EditUserInfo ret: " + ret);
                // On success the Message keeps the default what of 0 and carries the response
                // under the "EditUserInfo" key; on a null result an empty Message with what 1 is
                // sent, so the handler can tell the two apart by what.
                if (ret != null) {
                    final Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("EditUserInfo", ret);
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }
    /**
     * Silent request for the contact user list; the log tag text here reads "userLogin" even
     * though this endpoint is ContactUserList.
     */
    public static void ContactUserList(int userid,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("userid", String.valueOf(userid));
        Log.d(TAG, "userLogin params: " + params);
        postLucency("api/ContactUserList", params, res);
    }
    /**
     * Shows the loading dialog while fetching pending friend messages for the user.
     */
    public static void NewFriendMagessList(int userid,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("userid", String.valueOf(userid));
        Log.d(TAG, "NewFriendMagessList params: " + params);
        post("api/NewFriendMagessList", params, res);
    }
    /**
     * Sends the message id together with the DeviceIDs string exactly as the caller formats it;
     * DeviceAddUser1 below posts only the message id to a separate endpoint.
     */
    public static void DeviceAddUser(int NewFriendMagessID, String DeviceIDs,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("NewFriendMagessID", String.valueOf(NewFriendMagessID));
        params.put("DeviceIDs", DeviceIDs);
        Log.d(TAG, "DeviceAddUser params: " + params);
        post("api/DeviceAddUser", params, res);
    }
    public static void DeviceAddUser1(int NewFriendMagessID,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("NewFriendMagessID", String.valueOf(NewFriendMagessID));
        Log.d(TAG, "DeviceAddUser params: " + params);
        post("api/DeviceAddUser1", params, res);
    }
    /**
     * String.valueOf on the account turns a null argument into the text "null" rather than
     * omitting the field.
     */
    public static void SponsorNewFriendMagess(int diviceId, int fromUserId, String toUserAccount,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("diviceId", String.valueOf(diviceId));
        params.put("fromUserId", String.valueOf(fromUserId));
        params.put("toUserAccount", String.valueOf(toUserAccount));
        Log.d(TAG, "SponsorNewFriendMagess params: " + params);
        post("api/SponsorNewFriendMagess", params, res);
    }
    /**
     * Same request as SponsorNewFriendMagess without the device id, sent to the "1" endpoint.
     */
    public static void SponsorNewFriendMagess1(int fromUserId, String toUserAccount,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("fromUserId", String.valueOf(fromUserId));
        params.put("toUserAccount", String.valueOf(toUserAccount));
        Log.d(TAG, "SponsorNewFriendMagess params: " + params);
        post("api/SponsorNewFriendMagess1", params, res);
    }
    /**
     * Shows the loading dialog while fetching the user's devices.
     */
    public static void MyDeviceList(int userid,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("userid", String.valueOf(userid));
        Log.d(TAG, "userLogin params: " + params);
        post("api/MyDeviceList", params, res);
    }

    /**
     * Silent request; as above, a null username or password is sent as the text "null".
     */
    public static void UserRestPassword(String username,String newpassword,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("username", String.valueOf(username));
        params.put("newpassword", String.valueOf(newpassword));
        Log.d(TAG, "UserRestPassword");
        postLucency("api/UserRestPassword", params, res);
    }

    /**
     * This and the next three methods differ only in endpoint: each posts the "Userid" field with
     * the loading dialog shown.
     */
    public static void UploadSendCmdMsgGetMultimedia(String Userid,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("Userid", Userid);
        Log.d(TAG, "UploadSendCmdMsgGetMultimedia params: " + params);
        post("api/UploadSendCmdMsgGetMultimedia", params, res);
    }
    public static void UploadSendCmdMsgContacts(String Userid,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("Userid", Userid);
        Log.d(TAG, "UploadSendCmdMsgContacts params: " + params);
        post("api/UploadSendCmdMsgContacts", params, res);
    }
    public static void UploadSendCmdMsgShortcut(String Userid,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("Userid",Userid);
        Log.d(TAG, "UploadSendCmdMsgShortcut params: " + params);
        post("api/UploadSendCmdMsgShortcut", params, res);
    }
    public static void UploadSendCmdMsgHardwareApk(String Userid,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("Userid",Userid);
        Log.d(TAG, "UploadSendCmdMsgHardwareApk params: " + params);
        post("api/UploadSendCmdMsgHardwareApk", params, res);
    }
    /**
     * The action argument is sent under the field name "text", not "action".
     */
    public static void SendTextMsg(String touser,String action,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("touser", touser);
        params.put("text", action);
        Log.d(TAG, "SendTextMsg params: " + params);
        postLucency("api/SendTextMsg", params, res);
    }
    /**
     * Sends both account and device id; GetUserInfo1 below sends only the account to its own
     * endpoint.
     */
    public static void GetUserInfo(String Account,String diviceId,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("Account", Account);
        params.put("diviceId", diviceId);
        Log.d(TAG, "GetUserInfo params: " + params);
        post("api/GetUserInfo", params, res);
    }
    public static void GetUserInfo1(String Account,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("Account", Account);
        Log.d(TAG, "GetUserInfo params: " + params);
        post("api/GetUserInfo1", params, res);
    }
    /**
     * Looks up by the given number under the field "number".
     */
    public static void GetDivice(String number,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("number", number);
        Log.d(TAG, "GetDivice params: " + params);
        post("api/GetDivice", params, res);
    }

    /**
     * Shows the loading dialog; sends the account and device id to remove.
     */
    public static void DelUser(String Account,String diviceId,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("Account", Account);
        params.put("diviceId", diviceId);
        Log.d(TAG, "DelUser params: " + params);
        post("api/DelUser", params, res);
    }

    /**
     * The device id is sent under the field name "number", matching the field used by GetDivice
     * and SetShortcutKeys.
     */
    public static void GetShortcutKeys(String deviceid,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("number", deviceid);
        Log.d(TAG, "GetShortcutKeys params: " + params);
        post("api/GetShortcutKeys", params, res);
    }

    /**
     * The k value is sent as one string exactly as the caller builds it.
     */
    public static void SetShortcutKeys(String number,String k,String Account,AsyncHttpResponseHandler res) {
        RequestParams params = new RequestParams();
        params.put("number", number);
        params.put("k", k);
        params.put("Account", Account);
        Log.d(TAG, "SetShortcutKeys params: " + params);
        post("api/SetShortcutKeys", params, res);
    }


    /**
     * Same multipart-upload flow as EditUserInfo, but the success payload is stored under the
     * Bundle key "RegisterInfo".
     */
    public static void Register(String phoneCode, String Password, String ConfirmPassword, String Name, File Voice, File Image,final Handler handler) {
        dialog = DialogUIUtils.showLoading(mContext, "加载中,请稍候...", true, true, true, true).show();
        final List<FileItem> items = new ArrayList<FileItem>();
        final String url = BASE_URL + "api/Register";

        if (Voice.exists()) {
            FileItem fi = new FileItem("Voice", Voice.getAbsolutePath());
            items.add(fi);
        }
        if (Image.exists()) {
            FileItem fImage = new FileItem("Image", Image.getAbsolutePath());
            items.add(fImage);
        }

        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("phoneCode", phoneCode);
        params.put("Password", Password);
        params.put("ConfirmPassword", ConfirmPassword);
        params.put("Name", Name);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The log tag below reads "sendDoingCreate" although this is the Register request.
                String ret = NetTools.postMulitPartFormPrams(url, params, items);
                Log.d(TAG, "sendDoingCreate ret: " + ret);
                if (ret != null) {
                    final Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("RegisterInfo", ret);
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();

    }
    /**
     * Same multipart flow; the result also goes under "RegisterInfo", so one Handler reading that
     * key can serve Register, EditDevice and BingDevice.
     */
    public static void EditDevice(String Name,String number, File Voice, File Image,final Handler handler) {
        dialog = DialogUIUtils.showLoading(mContext, "加载中,请稍候...", true, true, true, true).show();
        final List<FileItem> items = new ArrayList<FileItem>();
        final String url = BASE_URL + "api/EditDevice";

        if (Voice.exists()) {
            FileItem fi = new FileItem("Voice", Voice.getAbsolutePath());
            items.add(fi);
        }
        if (Image.exists()) {
            FileItem fImage = new FileItem("Image", Image.getAbsolutePath());
            items.add(fImage);
        }

        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("number", number);
        params.put("name", Name);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String ret = NetTools.postMulitPartFormPrams(url, params, items);
                Log.d(TAG, "EditDevice ret: " + ret);
                if (ret != null) {
                    final Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("RegisterInfo", ret);
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }
    /**
     * Same multipart flow as EditDevice, with the extra "userid" field; success again uses the
     * "RegisterInfo" key.
     */
    public static void BingDevice(String userid,String Name,String number, File Voice, File Image,final Handler handler) {
        dialog = DialogUIUtils.showLoading(mContext, "加载中,请稍候...", true, true, true, true).show();
        final List<FileItem> items = new ArrayList<FileItem>();
        final String url = BASE_URL + "api/BingDevice";

        if (Voice.exists()) {
            FileItem fi = new FileItem("Voice", Voice.getAbsolutePath());
            items.add(fi);
        }
        if (Image.exists()) {
            FileItem fImage = new FileItem("Image", Image.getAbsolutePath());
            items.add(fImage);
        }

        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userid);
        params.put("number", number);
        params.put("name", Name);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String ret = NetTools.postMulitPartFormPrams(url, params, items);
                Log.d(TAG, "sendDoingCreate ret: " + ret);
                if (ret != null) {
                    final Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("RegisterInfo", ret);
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }
    /**
     * Converts display text to a number with conversionTime and posts it silently with a bare
     * AsyncHttpResponseHandler, so this code never reads the response.
     */
    public static void CutVoiceTime(String toUser,String fromUser,String callDruationText){
        int CTime=conversionTime(callDruationText);
        CutVoiceTime(toUser,fromUser,CTime,new AsyncHttpResponseHandler());
    }
    /**
     * Adds 1 to the integer before the first ':', e.g. "02:35" gives 1+2 = 3 and "0:45" gives 1;
     * any later fields are ignored, so "1:02:03" gives 2.
     */
    public static int conversionTime(String time){
        int CTime=1;
        // split never returns null entries, so the check below always passes; an empty or
        // non-numeric first field makes parseInt throw NumberFormatException, and a null argument
        // throws NullPointerException here.
        String[] t=time.split(":");
        if(t[0]!=null) {
            CTime+=Integer.parseInt(t[0]);
        }
        return CTime;
    }
}
