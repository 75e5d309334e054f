/*
 * Offers four manual update commands, each sent to the server for the current user. Shortcuts,
 * contacts and multimedia are sent as soon as their row is tapped. The hardware package update is
 * sent only after a confirm dialog. All four requests share one response handler. It hides the
 * progress dialog and, when BeanParser reports success, shows a centred toast.
 */
package com.vallerel.UserManage;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.R;
import com.dou361.dialogui.listener.DialogUIListener;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.BaseEntity;
import com.vallerel.Model.UserEntity;
import com.vallerel.common.BaseAppCompatActivity;
import com.vallerel.common.BeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 手动更新
 */
public class UploadDataActivity extends BaseAppCompatActivity {
    private EaseTitleBar titlebar;
    /**
     * One tappable row per command; a single listener dispatches on view id.
     */
    private LinearLayout shortcut, contacts, multimedia, upadhrdwareapk;
    UserEntity userentity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.vallerel.client.R.layout.activity_upload_data);
        // The R imported at the top is the dialog library's class. This id is looked up through
        // it, while every other resource here names the client's R in full.
        shortcut = (LinearLayout) findViewById(R.id.shortcut);
        contacts = (LinearLayout) findViewById(com.vallerel.client.R.id.contacts);
        multimedia = (LinearLayout) findViewById(com.vallerel.client.R.id.multimedia);
        upadhrdwareapk = (LinearLayout) findViewById(com.vallerel.client.R.id.upadhrdwareapk);
        titlebar = (EaseTitleBar) findViewById(com.vallerel.client.R.id.title_bar);
        initView();
    }

    public void initView() {
        titlebar = (EaseTitleBar) findViewById(com.vallerel.client.R.id.title_bar);
        titlebar.setTitle("手动更新");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(com.vallerel.client.R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadDataActivity.this.finish();
                UploadDataActivity.this.onBackPressed();
            }
        });
        userentity = appContext.CurrentUser(this);

        multimedia.setOnClickListener(listener);
        shortcut.setOnClickListener(listener);
        contacts.setOnClickListener(listener);
        upadhrdwareapk.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each command passes the current user's ID as a string. This requires CurrentUser to
            // have returned an entity with data.
            switch (v.getId()) {
                case R.id.shortcut:
                    ApiClient.setContext(UploadDataActivity.this);
                    ApiClient.UploadSendCmdMsgShortcut(String.valueOf(userentity.getData().getID()), MultimediaHandler);
                    break;
                case com.vallerel.client.R.id.contacts:
                    ApiClient.setContext(UploadDataActivity.this);
                    ApiClient.UploadSendCmdMsgContacts(String.valueOf(userentity.getData().getID()), MultimediaHandler);
                    break;
                case com.vallerel.client.R.id.multimedia:
                    ApiClient.setContext(UploadDataActivity.this);
                    ApiClient.UploadSendCmdMsgGetMultimedia(String.valueOf(userentity.getData().getID()), MultimediaHandler);
                    break;
                case com.vallerel.client.R.id.upadhrdwareapk:
                    // Only the positive button sends the hardware package command. The negative
                    // button, and dismissing the dialog, send nothing.
                    DialogUIUtils.showAlert(UploadDataActivity.this, "提示", "是否要更新玩具版本", null, null, "确定更新", "不更新", false, false, false, new DialogUIListener() {
                        @Override
                        public void onPositive() {
                            ApiClient.setContext(UploadDataActivity.this);
                            ApiClient.UploadSendCmdMsgHardwareApk(String.valueOf(userentity.getData().getID()), MultimediaHandler);
                        }

                        @Override
                        public void onNegative() {

                        }
                    }).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by all four commands. The dialog is hidden before parsing, so it closes even when the
     * response is not a success.
     */
    private AsyncHttpResponseHandler MultimediaHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            ApiClient.dialogHide();
            BaseEntity baseEntity = BeanParser.parser(content, new TypeToken<BaseEntity>() {
            }.getType());
            // DialogUIUtils is initialised with this activity just before showing the toast.
            if (BeanParser.checkIsSuccess(baseEntity, UploadDataActivity.this)) {
                DialogUIUtils.init(UploadDataActivity.this);
                DialogUIUtils.showToastCenterLong("更新已经成功提交！");
            }
        }
    };
}
