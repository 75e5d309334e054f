/*
 * Collects a phone-number username and a password entered twice. Once all checks pass, it forwards
 * the three values as extras to RegisterInfoActivity, the second registration step. The checks run
 * in a fixed order, and only the first one that fails shows its toast.
 */
package com.vallerel.UserManage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.client.R;

public class RegisterActivity extends AppCompatActivity {
    // UI references.
    private EditText username;
    private EditText password;
    private EditText confirmpassword;
    private Button emailsigninbutton;
    protected EaseTitleBar titleBar;
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.email_sign_in_button:
                    // Only the length is checked: any 11 characters pass, and a 10-character entry
                    // is rejected with the phone-number toast.
                    if (username.length() != 11) {
                        Toast.makeText(RegisterActivity.this, "用户名不是手机号", Toast.LENGTH_SHORT).show();
                    } else if (password.length() < 6 || password.length() > 16) {
                        Toast.makeText(RegisterActivity.this, "密码长度不能小于6位,大于16位", Toast.LENGTH_SHORT).show();
                    } else if (!CheckConfirmpassword(password.getText().toString(), confirmpassword.getText().toString())) {
                        Toast.makeText(RegisterActivity.this, "二次密码不一样", Toast.LENGTH_SHORT).show();
                    } else {
                        // RegisterInfoActivity.onCreate reads these extras back by key, so the key
                        // names must match there.
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity.this, RegisterInfoActivity.class);
                        intent.putExtra("password", password.getText().toString());
                        intent.putExtra("username", username.getText().toString());
                        intent.putExtra("confirmpassword", confirmpassword.getText().toString());
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @NonNull
    private Boolean CheckConfirmpassword(String pwd, String confirmpassword) {
        // String.equals compares exactly, so "abc123" and "ABC123" count as different. pwd comes
        // from getText().toString() and is never null here.
        return pwd.equals(confirmpassword) ? true : false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        emailsigninbutton = (Button) findViewById(R.id.email_sign_in_button);
        confirmpassword = (EditText) findViewById(R.id.confirm_password);
        password = (EditText) findViewById(R.id.password);
        username = (EditText) findViewById(R.id.username);
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("注册");
        titleBar.setLeftLayoutVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                onBackPressed();
            }
        });

        // The single listener dispatches on the view ID, and only the sign-in button is wired to
        // it.
        emailsigninbutton.setOnClickListener(listener);
    }
}
