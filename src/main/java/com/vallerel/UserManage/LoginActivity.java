/*
 * Signs a user in through chained network steps that share the dialog and userentity fields.
 * attemptLogin validates the input and calls LoginLucency. Each AsyncHttpResponseHandler, and the
 * IM callback, then starts the next step. The IM results are posted to mHandler as message codes:
 * 1 shows the error, 2 loads the friends, and 3 resets the IM password. LoginIM takes the user
 * from appContext.CurrentUser, so it runs only after LoginCodeHandler has stored the response
 * through AppConfig. Only the friend-list handler opens MainNavigationBarActivity and finishes
 * this screen.
 */
package com.vallerel.UserManage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.BaseEntity;
import com.vallerel.Model.ContactUserList;
import com.vallerel.Model.UserEntity;
import com.vallerel.client.AppContext;
import com.vallerel.client.MainNavigationBarActivity;
import com.vallerel.client.R;
import com.vallerel.common.AppConfig;
import com.vallerel.common.BaseAppCompatActivity;
import com.vallerel.common.BeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Login runs in order: HTTP login, save the response as the current user, then IM login. If the IM
 * login fails with USER_AUTHENTICATION_FAILED, the IM password is reset on the server and the
 * login tried again. On success the friend list loads, then the main screen opens.
 */
public class LoginActivity extends BaseAppCompatActivity {

    private AutoCompleteTextView mPhoneView;
    private EditText mPasswordView;

    private View mProgressView;
    private View mLoginFormView;
    TextView regTextView;//注册
    TextView forgotpasswordTextView;//忘记密码
    /**
     * Filled only inside LoginIM. LoadUserListDB and message code 3 read it, so both depend on
     * LoginIM having run first.
     */
    UserEntity userentity;
    /**
     * One slot for whichever loading or alert dialog is current. Each step dismisses the previous
     * one before it replaces it, and the handlers call dismiss on it without a null check.
     */
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        regTextView = (TextView) findViewById(R.id.register);
        forgotpasswordTextView = (TextView) findViewById(R.id.forgotpassword);

        mPhoneView = (AutoCompleteTextView) findViewById(R.id.phone);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Covers the keyboard's custom login action and IME_NULL, which arrives for the
                // Enter key. Any other action returns false, so the default handling still
                // applies.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        regTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        forgotpasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert only informs the user: both listener methods are empty and no request
                // is made.
                DialogUIUtils.showAlert(LoginActivity.this, "提示", "请联系管理员 100 0000 0000", null, null, "知道了", null, false, false, false, new DialogUIListener() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }
                }).show();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
    }


    private void attemptLogin() {
        // Reset errors.
        mPhoneView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String mPhone = mPhoneView.getText().toString();
        String password = mPasswordView.getText().toString();

        // The checks form one else-if chain, so only the first failure is flagged. For example, a
        // 10-digit phone gets error_invalid_phone, and the password is not examined at all.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number and password.
        if (TextUtils.isEmpty(mPhone)) {
            mPhoneView.setError(getString(R.string.error_field_required));
            focusView = mPhoneView;
            cancel = true;
        } else if (!isPhoneValid(mPhone)) {
            mPhoneView.setError(getString(R.string.error_invalid_phone));
            focusView = mPhoneView;
            cancel = true;
        }else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets focusView.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress dialog and send the login request.
            ApiClient.setContext(LoginActivity.this);
            // This dialog stays open until LoginCodeHandler dismisses it when the reply arrives.
            dialog = DialogUIUtils.showLoading(this, "登入帐号中...", true, true, false, false).show();
            ApiClient.LoginLucency(mPhone,password,LoginCodeHandler);
        }

    }
    //加载用户好友列表
    public void LoadUserListDB() {
        dialog = DialogUIUtils.showLoading(this, "加载用户好友数据...", true, true, false, false).show();
        ApiClient.ContactUserList(userentity.getData().getID(),LoadUserListDBHandler);
    }
    private AsyncHttpResponseHandler LoginCodeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            dialog.dismiss();
            // This local variable shadows the userentity field. The field stays unset until
            // LoginIM loads it from appContext.
            UserEntity userentity = BeanParser.parser(content,
                    new TypeToken<UserEntity>() {
                    }.getType());
            // On failure the chain stops here, and the loading dialog has already been dismissed
            // above. On success the raw response text is saved, and the parsed object is not.
            if (BeanParser.checkIsSuccess(userentity, LoginActivity.this)) {
                AppConfig.getAppConfig(getApplication())
                        .setCurrentUser(content);
                dialog = DialogUIUtils.showLoading(LoginActivity.this, "登入IM系统中...", true, true, false, false).show();
                LoginIM();
            }
        }
    };
    /**
     * Handles the server's IM password reset. On success it retries LoginIM with the same account
     * and EncryptoPWD. Otherwise it waits one second and posts message code 1 with its own error
     * text.
     */
    private AsyncHttpResponseHandler UserRestPasswordHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            dialog.dismiss();
            BaseEntity reg = BeanParser.parser(content,
                    new TypeToken<BaseEntity>() {
                    }.getType());
            if (BeanParser.checkIsSuccess(reg, LoginActivity.this)) {
                LoginIM();
            } else {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle b = new Bundle();
                    b.putString("err", "重置IM密码错误。请查看网络状态");
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * The final step of the chain. It stores the parsed contacts in AppContext, opens the main
     * screen, registers the EaseUI providers, and finishes the login screen so that Back does not
     * return to it.
     */
    private AsyncHttpResponseHandler LoadUserListDBHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            ContactUserList contactDb = BeanParser.parser(content,
                    new TypeToken<ContactUserList>() {
                    }.getType());
            if (BeanParser.checkIsSuccess(contactDb, getApplicationContext())) {
                AppContext.LoadUserListDB(contactDb);

                Intent mainIntent = new Intent(LoginActivity.this.getApplication(), MainNavigationBarActivity.class);
                LoginActivity.this.startActivity(mainIntent);
                dialog.dismiss();
                dialog = DialogUIUtils.showLoading(LoginActivity.this, "好友数据加载完成...", true, true, false, false).show();
                AppConfig.setEaseUIProviders();
                dialog.dismiss();
                finish();
            }
        }
    };
    /**
     * Built without a Looper argument while the activity is being constructed, so it handles
     * messages on the thread that constructed the activity. In the shown code, the IM callback
     * results reach the screen only through these messages.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The IM login or the reset failed. The pending dialog is swapped for an alert
                // that appends the error text carried in the "err" bundle entry.
                case 1:
                    dialog.dismiss();
                    String err = msg.getData().getString("err");
                    dialog = DialogUIUtils.showAlert(LoginActivity.this, "提示", "登录聊天服务器失败，请重试..." + err, null, null, "知道了", null, false, false, false, new DialogUIListener() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {
                        }
                    }).show();
                    break;
                // The IM login succeeded. The IM dialog is closed, and the friend list is
                // requested with its own loading dialog.
                case 2:
                    dialog.dismiss();
                    LoadUserListDB();
                    break;
                // The IM authentication failed. The dialog is left open here, and
                // UserRestPasswordHandler dismisses it when the reset reply arrives.
                case 3:
                    ApiClient.UserRestPassword(userentity.getData().getAccount(), userentity.getData().getEncryptoPWD(), UserRestPasswordHandler);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Checks only the length, which must be exactly 11. The characters themselves are not checked,
     * so "12345678901" and "abcdefghijk" both pass.
     */
    private boolean isPhoneValid(String phone) {
        return phone.length() == 11;
    }

    /**
     * Both bounds are inclusive: 6 characters pass, 5 fail, 18 pass and 19 fail.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6&&password.length() <= 18;
    }


    /**
     * Re-reads the stored user so that the first login and the retry after a reset both use the
     * same saved account and EncryptoPWD.
     */
    private void LoginIM() {
        userentity = appContext.CurrentUser(LoginActivity.this);
        EMClient.getInstance().login(userentity.getData().getAccount(), userentity.getData().getEncryptoPWD(), new EMCallBack() {

            @Override
            public void onSuccess() {
                // Loads the saved conversations into the chat manager before the screen moves on
                // to the friend list.
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.d("main", "登录聊天服务器成功！");
                try {
                    // Waits one second on the callback's thread before posting message code 2.
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                Log.d("main", "登录聊天服务器失败！" + message);
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    // An authentication failure is treated as a wrong IM password and goes to the
                    // reset path. Every other code shows the error alert.
                    if (code == EMError.USER_AUTHENTICATION_FAILED) {
                        // Message code 3 routes to the IM password reset instead of the error
                        // alert.
                        msg.what = 3;//密码错误
                        Bundle b = new Bundle();
                        b.putString("err", message);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 1;
                        Bundle b = new Bundle();
                        b.putString("err", message);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
