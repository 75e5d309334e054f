/*
 * Looks up another user by the account typed into the form and, when the server accepts the
 * lookup, opens UserInfoActivity for that user. The button click sends the text to
 * ApiClient.GetUserInfo1. GetUserInfoHandler then builds the intent from the parsed UserInfo plus
 * the current user's ID, which onCreate loads first.
 */
package com.vallerel.UserManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.UserEntity;
import com.vallerel.Model.UserInfo;
import com.vallerel.client.R;
import com.vallerel.common.BaseAppCompatActivity;
import com.vallerel.common.BeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;


public class SearchFriendActivity extends BaseAppCompatActivity {
    // UI references.
    private EditText username;

    private Button signinbutton;
    private EaseTitleBar titlebar;
    /**
     * Loaded at the start of onCreate. GetUserInfoHandler reads its ID as the fromUserId extra.
     */
    UserEntity userentity;
    /**
     * Parses the reply as UserInfo and shows its message as a toast before opening the profile.
     * Unlike the device list screen, it sends no device ID.
     */
    private AsyncHttpResponseHandler GetUserInfoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            UserInfo userInfo = BeanParser.parser(content, new TypeToken<UserInfo>() {
            }.getType());
            // Nothing is opened when BeanParser.checkIsSuccess rejects the reply.
            if (BeanParser.checkIsSuccess(userInfo, SearchFriendActivity.this)) {
                DialogUIUtils.init(SearchFriendActivity.this);
                DialogUIUtils.showToast(userInfo.getErrorMessage());
                Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
                // requestCode travels as an ordinary extra; startActivity is used, so no result
                // comes back here.
                intent.putExtra("requestCode", 1);
                intent.putExtra("fromUserId", userentity.getData().getID());
                intent.putExtra("toUserAccount", userInfo.getData().getAccount());
                intent.putExtra("username", userInfo.getData().getName());
                intent.putExtra("userhead", userInfo.getData().getImage());
                intent.putExtra("useraccount", userInfo.getData().getAccount());
                intent.putExtra("userid", userInfo.getData().getAccount());
                SearchFriendActivity.this.startActivity(intent);
            }
            // Called after either outcome, so ApiClient's dialog is hidden even when the lookup
            // fails the check.
            ApiClient.dialogHide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        userentity = appContext.CurrentUser(this);
        signinbutton = (Button) findViewById(R.id.sign_in_button);
        username = (EditText) findViewById(R.id.username);
        titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
        titlebar.setTitle("共享设备");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                onBackPressed();
            }
        });
        signinbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.setContext(SearchFriendActivity.this);
                // The entry is sent exactly as typed, with no length or format check.
                ApiClient.GetUserInfo1(username.getText().toString(), GetUserInfoHandler);
            }
        });
    }
}
