/*
 * Shows which contact is assigned to each of six shortcut slots on one device, and lets the user
 * reassign any of them. On start it reads the device number from the launching intent and asks the
 * server for that device's current assignments, then writes each slot's name into its row. Tapping
 * a row opens SetShortcutKeysActivity with the device number and that row's slot code. When that
 * screen returns result code 0, the assignments are fetched again, so the rows show the new
 * choice.
 */
package com.vallerel.UserManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.ShortcutKeys;
import com.vallerel.Model.UserEntity;
import com.vallerel.client.AppContext;
import com.vallerel.client.R;
import com.vallerel.common.BaseAppCompatActivity;
import com.vallerel.common.BeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 设置快捷键
 */
public class SelectShortcutKeysActivity extends BaseAppCompatActivity {
    private EaseTitleBar titlebar;
    private ListView list;
    UserEntity userentity;
    String devicenumber;
    /**
     * Tappable rows, one per slot; the shared click listener tells them apart by view id.
     */
    private LinearLayout D, C, B, A, Mom, Father;
    /**
     * Labels that show the contact currently assigned to each slot, one for each row above.
     */
    private TextView fathertext, Momtext, Atext, Btext, Ctext, Dtext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shortcut_keys);

        Dtext = (TextView) findViewById(R.id.Dtext);
        Ctext = (TextView) findViewById(R.id.Ctext);
        Btext = (TextView) findViewById(R.id.Btext);
        Atext = (TextView) findViewById(R.id.Atext);
        Momtext = (TextView) findViewById(R.id.Momtext);
        fathertext = (TextView) findViewById(R.id.fathertext);
        D = (LinearLayout) findViewById(R.id.D);
        C = (LinearLayout) findViewById(R.id.C);
        B = (LinearLayout) findViewById(R.id.B);
        A = (LinearLayout) findViewById(R.id.A);
        Mom = (LinearLayout) findViewById(R.id.Mom);
        Father = (LinearLayout) findViewById(R.id.Father);
        titlebar = (EaseTitleBar) findViewById(R.id.title_bar);


        // initView ends in RefreshData, which fills devicenumber from the intent, so the click
        // listeners attached below already have a device number to forward.
        initView();
        Father.setOnClickListener(listener);
        Mom.setOnClickListener(listener);
        A.setOnClickListener(listener);
        B.setOnClickListener(listener);
        C.setOnClickListener(listener);
        D.setOnClickListener(listener);
    }

    public void initView() {
        titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
        titlebar.setTitle("设置快捷键");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectShortcutKeysActivity.this.finish();
                SelectShortcutKeysActivity.this.onBackPressed();
            }
        });
        RefreshData();
    }

    /**
     * Builds the intent for SetShortcutKeysActivity, carrying the device number and a slot code.
     * For example, tapping the Mom row sends ShortcutKeys "1".
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("devicenumber", devicenumber);
            // Slot codes follow row order: Father "0", Mom "1", A "2", B "3", C "4", D "5". Any
            // other id falls through and starts nothing.
            switch (v.getId()) {
                case R.id.Father:
                    intent.setClass(SelectShortcutKeysActivity.this, SetShortcutKeysActivity.class);
                    intent.putExtra("ShortcutKeys", "0");
                    // Request code 1 is the only code onActivityResult acts on.
                    startActivityForResult(intent,1);
                    break;
                case R.id.Mom:
                    intent.setClass(SelectShortcutKeysActivity.this, SetShortcutKeysActivity.class);
                    intent.putExtra("ShortcutKeys", "1");
                    startActivityForResult(intent,1);
                    break;
                case R.id.A:
                    intent.setClass(SelectShortcutKeysActivity.this, SetShortcutKeysActivity.class);
                    intent.putExtra("ShortcutKeys", "2");
                    startActivityForResult(intent,1);
                    break;
                case R.id.B:
                    intent.setClass(SelectShortcutKeysActivity.this, SetShortcutKeysActivity.class);
                    intent.putExtra("ShortcutKeys", "3");
                    startActivityForResult(intent,1);
                    break;
                case R.id.C:
                    intent.setClass(SelectShortcutKeysActivity.this, SetShortcutKeysActivity.class);
                    intent.putExtra("ShortcutKeys", "4");
                    startActivityForResult(intent,1);
                    break;
                case R.id.D:
                    intent.setClass(SelectShortcutKeysActivity.this, SetShortcutKeysActivity.class);
                    intent.putExtra("ShortcutKeys", "5");
                    startActivityForResult(intent,1);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 1 with result code 0 triggers a reload. Result code 0 is also
        // Activity.RESULT_CANCELED, so leaving the picker with the back button reloads too.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 0:
                        RefreshData();
                        break;
                }
                break;
        }
    }

    private void RefreshData() {
        // Needs a non-null extras bundle holding "devicenumber", as ShortcutForDeviceActivity
        // supplies. The number is read again on every refresh.
        Bundle bundle = getIntent().getExtras();
        devicenumber = bundle.getString("devicenumber");
        ApiClient.setContext(this);
        ApiClient.GetShortcutKeys(devicenumber, GetShortcutKeysHandler);
    }

    /**
     * Parses the response into ShortcutKeys. Only when BeanParser reports success does it push
     * each slot's value from getData() into the matching label through AppContext.setUserName.
     */
    private AsyncHttpResponseHandler GetShortcutKeysHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            ShortcutKeys shortcutKeys = BeanParser.parser(content, new TypeToken<ShortcutKeys>() {
            }.getType());
            if (BeanParser.checkIsSuccess(shortcutKeys, SelectShortcutKeysActivity.this)) {
                AppContext.setUserName(SelectShortcutKeysActivity.this, shortcutKeys.getData().getFather(), fathertext);
                AppContext.setUserName(SelectShortcutKeysActivity.this, shortcutKeys.getData().getMom(), Momtext);
                AppContext.setUserName(SelectShortcutKeysActivity.this,shortcutKeys.getData().getA(),Atext);
                AppContext.setUserName(SelectShortcutKeysActivity.this,shortcutKeys.getData().getB(),Btext);
                AppContext.setUserName(SelectShortcutKeysActivity.this,shortcutKeys.getData().getC(),Ctext);
                AppContext.setUserName(SelectShortcutKeysActivity.this,shortcutKeys.getData().getD(),Dtext);
            }
            // The progress dialog is hidden whether or not the response counted as a success.
            ApiClient.dialogHide();
        }
    };
}
