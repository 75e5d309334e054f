/*
 * Lists devices from the local LitePal contact-device table and opens the shortcut-slot screen for
 * the device the user taps. The title bar's back button closes the screen. No network call is made
 * here; rows come only from the local table.
 */
package com.vallerel.UserManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Adapter.MyDeviceListAdapter;
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.Model.UserEntity;
import com.vallerel.client.R;
import com.vallerel.common.BaseAppCompatActivity;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 设备列表
 */
public class ShortcutForDeviceActivity extends BaseAppCompatActivity {
    private EaseTitleBar titlebar;
    private ListView list;
    List<ContactDeviceListSqlite> devices;
    MyDeviceListAdapter myDeviceListAdapter;
    UserEntity userentity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_for_device);
        list = (ListView) findViewById(R.id.list);
        titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
        init();
    }

    public void init() {
        titlebar.setTitle("我管理的设备");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortcutForDeviceActivity.this.finish();
                ShortcutForDeviceActivity.this.onBackPressed();
            }
        });
        userentity = appContext.CurrentUser(this);
        LoadDB();
    }

    private void LoadDB() {
        // Selects only rows whose DeviceNumber column equals "0". Other rows in the table are not
        // shown.
        devices = DataSupport.where("DeviceNumber = ?", "0").find(ContactDeviceListSqlite.class);
        myDeviceListAdapter = new MyDeviceListAdapter(getApplication(), devices);
        myDeviceListAdapter.setListener(new MyDeviceListAdapter.AdapterListener() {
            @Override
            public void onItemClick(ContactDeviceListSqlite device) {
                Intent intent = new Intent();
                intent.setClass(ShortcutForDeviceActivity.this, SelectShortcutKeysActivity.class);
                // The device's number is converted to a string, because SelectShortcutKeysActivity
                // reads it with getString("devicenumber").
                intent.putExtra("devicenumber", String.valueOf(device.getNumber()));
                startActivity(intent);
            }
        });
        list.setAdapter(myDeviceListAdapter);
    }

}
