/*
 * Lists the contacts known for one device and assigns the chosen one to a single shortcut slot on
 * the server. The device number and slot code come from the launching intent. Contacts are read
 * from two local LitePal tables, device rows first and then user rows, and merged into one list
 * with no repeated account. After the user confirms, the slot is updated through ApiClient. On
 * success the screen finishes and returns result code 0 with the device number, which makes
 * SelectShortcutKeysActivity reload its labels.
 */
package com.vallerel.UserManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Adapter.ShortcutKeyAdapter;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.BaseEntity;
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.Model.ContactUserListSqlite;
import com.vallerel.Model.UserAndDeviceAll;
import com.vallerel.Model.UserEntity;
import com.vallerel.client.R;
import com.vallerel.common.BaseAppCompatActivity;
import com.vallerel.common.BeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SetShortcutKeysActivity extends BaseAppCompatActivity {

    private EaseTitleBar titlebar;
    private ListView list;
    List<UserAndDeviceAll> devices;
    ShortcutKeyAdapter shortcutKeyAdapter;
    UserEntity userentity;
    String devicenumber;
    /**
     * Slot code received from SelectShortcutKeysActivity, "0" to "5", passed unchanged to the
     * server call.
     */
    String ShortcutKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_shortcut_keys);
        list = (ListView) findViewById(R.id.list);
        titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
        initView();
    }

    public void initView() {
        titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
        titlebar.setTitle("选择需要设置的快捷键");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetShortcutKeysActivity.this.finish();
                SetShortcutKeysActivity.this.onBackPressed();
            }
        });
        userentity = appContext.CurrentUser(this);
        list = (ListView) findViewById(R.id.list);
        // Needs extras with both "devicenumber" and "ShortcutKeys".
        Bundle bundle = getIntent().getExtras();
        devicenumber = bundle.getString("devicenumber");
        ShortcutKeys = bundle.getString("ShortcutKeys");
        LoadUserAndDeviceDB();
    }

    /**
     * Both queries filter on the same DeviceNumber column value. Device rows are added before user
     * rows, so when an account appears in both tables, the device row's image, name and voice are
     * the ones kept.
     */
    private void LoadUserAndDeviceDB() {
        ArrayList<UserAndDeviceAll> tempdevices = new ArrayList<>();
        List<ContactDeviceListSqlite> DeviceList = DataSupport.where("DeviceNumber=?", devicenumber).find(ContactDeviceListSqlite.class);
        List<ContactUserListSqlite> myUserList = DataSupport.where("DeviceNumber=?", devicenumber).find(ContactUserListSqlite.class);
        for (ContactDeviceListSqlite item : DeviceList) {
            UserAndDeviceAll model = new UserAndDeviceAll();
            model.setImage(item.getCover());
            model.setAccount(item.getNumber());
            model.setName(item.getName());
            model.setVoice(item.getVoiceName());
            // Skips any account already in the list. For example, a second row with account "1001"
            // is dropped.
            if (!IsContains(tempdevices, model)) {
                tempdevices.add(model);
            }
        }
        for (ContactUserListSqlite item : myUserList) {
            UserAndDeviceAll model = new UserAndDeviceAll();
            model.setImage(item.getImage());
            model.setAccount(item.getAccount());
            model.setName(item.getName());
            model.setVoice(item.getVoice());
            if (!IsContains(tempdevices, model)) {
                tempdevices.add(model);
            }
        }
        // The adapter gets the application context; the confirm dialog uses this activity as its
        // context.
        shortcutKeyAdapter = new ShortcutKeyAdapter(getApplication(), tempdevices);
        shortcutKeyAdapter.setListener(new ShortcutKeyAdapter.AdapterListener() {
            @Override
            public void onItemClick(UserAndDeviceAll contact) {
                DialogUIUtils.showAlert(SetShortcutKeysActivity.this, "提示", "确定设置快捷键？", null, null, "确定", "取消", false, false, false, new DialogUIListener() {
                    @Override
                    public void onPositive() {
                        ApiClient.setContext(SetShortcutKeysActivity.this);
                        // Sends the device number, the slot code and the chosen contact's account.
                        // Nothing is saved locally; the response is handled by
                        // SetShortcutKeysHandler.
                        ApiClient.SetShortcutKeys(devicenumber, ShortcutKeys, contact.getAccount(), SetShortcutKeysHandler);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show();
            }
        });

        list.setAdapter(shortcutKeyAdapter);
    }

    /**
     * Linear scan comparing accounts with equals, so each insert costs a pass over the list built
     * so far. Each item in the list must have a non-null account.
     */
    private boolean IsContains(ArrayList<UserAndDeviceAll> list, UserAndDeviceAll model) {
        for (UserAndDeviceAll item : list) {
            if (item.getAccount().equals(model.getAccount())) {
                return true;
            }
        }
        return false;
    }


    private AsyncHttpResponseHandler SetShortcutKeysHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            BaseEntity SetShortcutKeysSuccess = BeanParser.parser(content, new TypeToken<BaseEntity>() {
            }.getType());
            ApiClient.dialogHide();
            // BeanParser decides success; when it does not, the screen stays open for another
            // choice.
            if (BeanParser.checkIsSuccess(SetShortcutKeysSuccess, SetShortcutKeysActivity.this)) {
                Toast.makeText(SetShortcutKeysActivity.this, SetShortcutKeysSuccess.getErrorMessage(), Toast.LENGTH_SHORT).show();
                SetShortcutKeysActivity.this.finish();
                Intent data = new Intent();
                data.putExtra("devicenumber", devicenumber);
                // Result code 0 with the device number is what SelectShortcutKeysActivity's
                // onActivityResult matches before reloading.
                SetShortcutKeysActivity.this.setResult(0, data);
            }
        }
    };
}
