/*
 * Lets the signed-in user change their password. onCreate binds the views, and initView loads the
 * current user from appContext and shows the account name. The submit listener sends
 * ApiClient.UpdatePassword only when the two new entries match and are 6 to 18 characters long.
 * When the reply succeeds, the stored current user is cleared and the IM session is logged out.
 */
package com.vallerel.UserManage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.BaseEntity;
import com.vallerel.Model.UserEntity;
import com.vallerel.client.R;
import com.vallerel.common.BaseAppCompatActivity;
import com.vallerel.common.BeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class EditUserPasswordActivity extends BaseAppCompatActivity {
    /**
     * Set in initView and read by the submit listener. A click before initView has run would find
     * it null.
     */
    UserEntity userentity;
    private EditText newpassword;
    private EditText confirmpassword;
    private EditText oldpassword;
    private TextView username;
    private Button submitbutton;
    private EaseTitleBar titlebar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_user_password);
        submitbutton=(Button)findViewById(R.id.submit_button);
        confirmpassword=(EditText)findViewById(R.id.confirmpassword);
        newpassword=(EditText)findViewById(R.id.newpassword);
        oldpassword=(EditText)findViewById(R.id.oldpassword);
        username=(TextView)findViewById(R.id.username);
        titlebar=(EaseTitleBar)findViewById(R.id.title_bar);
        // Runs after the findViewById calls because initView writes into username. Called earlier,
        // it would find username still null.
        initView();
        // Must run before any DialogUIUtils.showToast call in the listener or the reply handler.
        DialogUIUtils.init(this);
        submitbutton.setOnClickListener(listener);
    }
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_button:
                    // The confirmation check comes first, so a mismatch is reported even when both
                    // entries also fail the length rule.
                    if(confirmpassword.getText().toString().equals(newpassword.getText().toString())){
                        if(isPasswordValid(newpassword.getText().toString()))
                        {
                            ApiClient.setContext(EditUserPasswordActivity.this);
                            // The arguments go in this order: account, new password, confirmation,
                            // old password. The old password is sent without any local check, even
                            // when it is empty.
                            ApiClient.UpdatePassword(userentity.getData().getAccount(),newpassword.getText().toString(),confirmpassword.getText().toString(),oldpassword.getText().toString(),UpdatePasswordHandler);
                        }else
                        {
                            DialogUIUtils.showToast(R.string.error_invalid_password);
                        }

                    }
                    else
                    {
                        DialogUIUtils.showToast("输入的二次输入的密码不一样");
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Both bounds are inclusive. For example, "abc12" (5 characters) fails, "abc123" (6) passes,
     * an 18-character entry passes and a 19-character entry fails.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6&&password.length() <= 18;
    }
    private AsyncHttpResponseHandler UpdatePasswordHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            // Hides the progress dialog that ApiClient presumably showed for the request; it runs
            // before parsing, so the dialog closes whether or not the reply succeeds.
            ApiClient.dialogHide();
            // Only the common success flag and message are needed, so the reply is parsed as the
            // plain BaseEntity.
            BaseEntity baseEntity=BeanParser.parser(content,new TypeToken<BaseEntity>(){}.getType());
            if (BeanParser.checkIsSuccess(baseEntity, EditUserPasswordActivity.this)) {
                DialogUIUtils.showToast(baseEntity.getErrorMessage());
                // Empties the saved current-user text, and then re-reads it through appContext. As
                // a result, later CurrentUser reads no longer see the old account.
                appConfig.setCurrentUser("");
                appContext.CurrentUser(EditUserPasswordActivity.this);

                // Passing true asks EMClient to unbind the device token during logout. The
                // callbacks ignore the result.
                EMClient.getInstance().logout(true, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
            }
        }};
    public void initView() {
        titlebar=(EaseTitleBar)findViewById(R.id.title_bar);
        titlebar.setTitle("修改密码");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                onBackPressed();
            }
        });
       // Reads the user again at each call. getData() must be non-null here, or the setText below
       // throws.
       userentity=appContext.CurrentUser(EditUserPasswordActivity.this);
        username.setText(userentity.getData().getAccount());

    }
}
