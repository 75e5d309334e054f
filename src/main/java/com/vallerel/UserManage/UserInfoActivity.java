/*
 * Shows another user's name, account and avatar, all passed in the launching intent's extras,
 * along with action buttons chosen by the extra "requestCode". A value of 1 reveals a
 * friend-request button, 2 reveals chat and delete buttons, and 3 reveals only chat. Chat opens
 * ChatActivity for the shown account. Add and delete read further extras when clicked and send
 * requests through ApiClient. Their handlers hide the loading dialog, toast the server message and
 * close the screen. On a successful delete, the screen first returns result 101 with the account
 * and device number.
 */
package com.vallerel.UserManage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.R;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.BaseEntity;
import com.vallerel.client.AppContext;
import com.vallerel.client.ChatActivity;
import com.vallerel.common.BeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class UserInfoActivity extends AppCompatActivity {
    private TextView username, useraccount;
    private ImageView userhead;
    private Button del, add, send;
    private String usernameStr;
    /**
     * Set only when the add button is clicked, from the "fromUserId" and "toUserAccount" extras.
     */
    private int fromUserId;
    private String toUserAccount;
    private String userheadSrt;
    private String useraccountStr;
    private String userIdStr;
    /**
     * Set when delete is clicked and kept in a field because DelUserHandler puts it into the
     * result intent.
     */
    String diviceIdStr;
    private int requestCode;
    private int diviceId;
    /**
     * 标题栏
     */
    private EaseTitleBar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.vallerel.client.R.layout.activity_user_info);
        send = (Button) findViewById(com.vallerel.client.R.id.send);
        del = (Button) findViewById(com.vallerel.client.R.id.del);
        // This id comes from the imported dialog library's R class, unlike the other views; the
        // case label in the listener uses the same R, so the two must stay matched.
        add = (Button) findViewById(R.id.add);
        useraccount = (TextView) findViewById(com.vallerel.client.R.id.user_account);
        username = (TextView) findViewById(com.vallerel.client.R.id.user_name);
        userhead = (ImageView) findViewById(com.vallerel.client.R.id.user_head);
        titlebar = (EaseTitleBar) findViewById(com.vallerel.client.R.id.title_bar);
        init();
        send.setOnClickListener(listener);
        add.setOnClickListener(listener);
        del.setOnClickListener(listener);
    }

    /*
    * 初始化
    * */
    private void init() {
        titlebar = (EaseTitleBar) findViewById(com.vallerel.client.R.id.title_bar);
        titlebar.setTitle("个人信息");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(com.vallerel.client.R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
                // Closes the screen from the title bar's back area.
                onBackPressed();
            }
        });

        // The launching intent must carry extras; every read below dereferences the Bundle
        // directly.
        Bundle bundle = getIntent().getExtras();
        usernameStr = bundle.getString("username");
        userheadSrt = bundle.getString("userhead");
        useraccountStr = bundle.getString("useraccount");
        userIdStr = bundle.getString("userid");
        requestCode = bundle.getInt("requestCode");

        username.setText(usernameStr);
        useraccount.setText(useraccountStr);
        AppContext.setUserAvatar(getApplication(), useraccountStr, userhead);
        // Any other requestCode, including 0 when the extra is absent, changes no button
        // visibility here.
        switch (requestCode) {
            case 1:
                add.setVisibility(View.VISIBLE);
                break;
            case 2:
                send.setVisibility(View.VISIBLE);
                del.setVisibility(View.VISIBLE);
                break;
            case 3:
                send.setVisibility(View.VISIBLE);
                break;
        }

    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.vallerel.client.R.id.send:
                    Intent intent = new Intent(UserInfoActivity.this, ChatActivity.class);
                    intent.putExtra("userId", useraccountStr);
                    startActivity(intent);
                    break;
                case R.id.add:
                    // Friend-request parameters are read from the intent at click time rather than
                    // in init.
                    Bundle bundle = getIntent().getExtras();
                    fromUserId = bundle.getInt("fromUserId");
                    toUserAccount = bundle.getString("toUserAccount");
                    //发起好友申请
                    ApiClient.setContext(UserInfoActivity.this);
                    // The response goes to SponsorHandler, which toasts the result and closes the
                    // screen on success.
                    ApiClient.SponsorNewFriendMagess1(fromUserId, toUserAccount, SponsorHandler);
                    break;
                case com.vallerel.client.R.id.del:
                    bundle = getIntent().getExtras();
                    diviceIdStr = bundle.getString("diviceId");
                    String Account = useraccountStr;
                    //发起删除用户
                    ApiClient.setContext(UserInfoActivity.this);
                    // Deletes the displayed account from the device given by the "diviceId" extra;
                    // DelUserHandler reports the result.
                    ApiClient.DelUser(Account, diviceIdStr, DelUserHandler);
                    break;

            }
        }
    };

    /**
     * 请求添加好友
     */
    private AsyncHttpResponseHandler SponsorHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            BaseEntity baseEntity = BeanParser.parser(content, new TypeToken<BaseEntity>() {
            }.getType());
            if (BeanParser.checkIsSuccess(baseEntity, UserInfoActivity.this)) {
                DialogUIUtils.init(UserInfoActivity.this);
                // The server's message field is shown as the success toast text.
                DialogUIUtils.showToast(baseEntity.getErrorMessage());
                UserInfoActivity.this.finish();
            }
            // Runs after the success check, so the loading dialog is hidden whether or not the
            // request succeeded.
            ApiClient.dialogHide();
        }
    };
    /**
     * 请求删除用户
     */
    private AsyncHttpResponseHandler DelUserHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            BaseEntity baseEntity = BeanParser.parser(content, new TypeToken<BaseEntity>() {
            }.getType());
            if (BeanParser.checkIsSuccess(baseEntity, UserInfoActivity.this)) {
                DialogUIUtils.init(UserInfoActivity.this);
                DialogUIUtils.showToast(baseEntity.getErrorMessage());
                Intent mIntent = new Intent();
                // Gives the caller the deleted account and device number, so it can update its own
                // list without querying again.
                mIntent.putExtra("Account", useraccountStr);
                mIntent.putExtra("DeviceNumber", diviceIdStr);
                // The caller recognises a completed deletion by result code 101.
                setResult(101, mIntent);
                UserInfoActivity.this.finish();
            }
            ApiClient.dialogHide();
        }
    };
}
