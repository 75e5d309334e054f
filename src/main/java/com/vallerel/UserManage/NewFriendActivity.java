/*
 * Lists devices stored in the local LitePal table and lets the user pick one and look up another
 * account for it. Tapping a row records its device ID in DID and opens a dialog with an account
 * field. Its submit button sends that account and DID to ApiClient.GetUserInfo. When the reply is
 * accepted, GetUserInfoHandler opens UserInfoActivity with the found user, the device and the
 * sender, then dismisses the dialog. onCreate must find the list and title bar before init runs,
 * and init must load the current user before LoadDB, because the handler reads that user's ID.
 */
package com.vallerel.UserManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Adapter.MyDeviceListAdapter;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.Model.UserEntity;
import com.vallerel.Model.UserInfo;
import com.vallerel.client.R;
import com.vallerel.common.BaseAppCompatActivity;
import com.vallerel.common.BeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.litepal.crud.DataSupport;

public class NewFriendActivity extends BaseAppCompatActivity {
    /**
     * Static, so it holds only the most recently shown dialog. GetUserInfoHandler dismisses it after
     * a successful lookup.
     */
    protected static Dialog NewFriendDialog;
    private EaseTitleBar titlebar;
    List<ContactDeviceListSqlite> devices;
    UserEntity userentity;
    MyDeviceListAdapter myDeviceListAdapter;
    private ListView list;
    /**
     * Device ID of the most recently tapped row. The submit click and GetUserInfoHandler both read
     * this field rather than the row itself, so they always act on the latest tap.
     */
    int DID;
    /**
     * Receives the GetUserInfo reply. The parsed UserInfo supplies the target account, name and
     * image, while DID and the current user's ID supply the device and the sender extras.
     */
    private AsyncHttpResponseHandler GetUserInfoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            UserInfo userInfo = BeanParser.parser(content, new TypeToken<UserInfo>() {
            }.getType());
            // The navigation and the dismissal happen only when BeanParser.checkIsSuccess accepts
            // the reply; otherwise the input dialog stays open.
            if (BeanParser.checkIsSuccess(userInfo, NewFriendActivity.this)) {
                DialogUIUtils.init(NewFriendActivity.this);
                DialogUIUtils.showToast(userInfo.getErrorMessage());
                Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
                intent.putExtra("requestCode", 1);
                intent.putExtra("diviceId", DID);
                intent.putExtra("fromUserId", userentity.getData().getID());
                intent.putExtra("toUserAccount", userInfo.getData().getAccount());
                intent.putExtra("username", userInfo.getData().getName());
                intent.putExtra("userhead", userInfo.getData().getImage());
                intent.putExtra("useraccount", userInfo.getData().getAccount());
                intent.putExtra("userid", userInfo.getData().getAccount());
                NewFriendActivity.this.startActivity(intent);
                NewFriendDialog.dismiss();
            }
            // Runs whether or not the check passed, so ApiClient's dialog is hidden in both cases.
            ApiClient.dialogHide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        list = (ListView) findViewById(R.id.list);
        titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        titlebar.setTitle("我管理的设备");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                onBackPressed();
            }
        });
        // Loaded before LoadDB wires the row taps, so userentity is set before any tap can lead to
        // GetUserInfoHandler.
        userentity = appContext.CurrentUser(this);
        LoadDB();
    }

    /**
     * 加载数据库数据
     */
    private void LoadDB() {
        // LitePal binds "0" to the placeholder, so only rows whose DeviceNumber column equals "0"
        // are listed.
        devices = DataSupport.where("DeviceNumber = ?", "0").find(ContactDeviceListSqlite.class);
        myDeviceListAdapter = new MyDeviceListAdapter(getApplication(), devices);
        myDeviceListAdapter.setListener(new MyDeviceListAdapter.AdapterListener() {
            @Override
            public void onItemClick(final ContactDeviceListSqlite device) {
                View converview = View.inflate(NewFriendActivity.this, R.layout.activity_input_friend_account, null);
                final EditText editText = (EditText) converview.findViewById(R.id.accountID);
                Button submit = (Button) converview.findViewById(R.id.submit);
                // Stored before the dialog is shown, so the submit listener below sends this row's
                // device.
                DID = device.getDeviceID();
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiClient.setContext(NewFriendActivity.this);
                        ApiClient.GetUserInfo(editText.getText().toString(), String.valueOf(DID), GetUserInfoHandler);
                    }
                });
                // Each tap builds a new dialog and overwrites the static reference, so only the
                // latest dialog can be reached for dismissal.
                NewFriendDialog = DialogUIUtils.showCustomAlert(NewFriendActivity.this, converview).show();
            }
        });
        list.setAdapter(myDeviceListAdapter);
    }
}
