/*
 * Lists the user's devices from the local LitePal table ContactDeviceListSqlite, filtered to rows
 * whose DeviceNumber is "0", and offers edit and unbind actions on each row. Edit opens
 * EditDeviceActivity with the row's Number. Unbind asks for confirmation, sends
 * ApiClient.UnboundMyDevice with the row's DeviceID and remembers the row in CurrDevice. When a
 * successful reply arrives, UnboundMyDeviceHandler removes that row from the in-memory list and
 * the table and refreshes the adapter.
 */
package com.vallerel.Device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Adapter.UnboundMyDeviceListAdapter;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.BaseEntity;
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.Model.UserEntity;
import com.vallerel.client.R;
import com.vallerel.common.BaseAppCompatActivity;
import com.vallerel.common.BeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.litepal.crud.DataSupport;

public class MyDeviceListActivity extends BaseAppCompatActivity {

	UserEntity userentity;
	/**
	 * Rows shown by the adapter; the same list is edited when an unbind succeeds.
	 */
	List<ContactDeviceListSqlite> devices;
	private EaseTitleBar titlebar;
	private ListView list;
	UnboundMyDeviceListAdapter unboundMyDeviceListAdapter;
	/**
	 * The row whose unbind request was last confirmed; the reply handler removes this row.
	 */
	ContactDeviceListSqlite CurrDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_device_list);
		titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
		initView();
	}
	
	public void initView() {
		titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
		titlebar.setTitle("我的设备");
		titlebar.setLeftLayoutVisibility(View.VISIBLE);
		titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				onBackPressed();
			}
		});

		userentity = appContext.CurrentUser(MyDeviceListActivity.this);
		list = (ListView) findViewById(R.id.list);
		LoadDB();
		
	}

	private void LoadDB() {
		// Loads only rows whose DeviceNumber equals the string "0". The delete in the unbind
		// handler uses the same filter.
		devices = DataSupport.where("DeviceNumber = ?","0").find(ContactDeviceListSqlite.class);
		unboundMyDeviceListAdapter= new UnboundMyDeviceListAdapter(getApplication(),devices);
		//自定义编辑图标响应
    	unboundMyDeviceListAdapter.setEditlistener(new UnboundMyDeviceListAdapter.AdaptereditListener(){
			@Override
			public void onEditClick(ContactDeviceListSqlite device) {
				Intent inten = new Intent();
				inten.setClass(MyDeviceListActivity.this, EditDeviceActivity.class);
				// The "Number" key matches what EditDeviceActivity reads in initView.
				inten.putExtra("Number", device.getNumber());
				startActivity(inten);
			}
			
    	});
		//自定义删除图标响应
		unboundMyDeviceListAdapter.setListener(new UnboundMyDeviceListAdapter.AdapterListener() {

			@Override
			public void onItemClick(final ContactDeviceListSqlite device) {
				DialogUIUtils.showAlert(MyDeviceListActivity.this,"是否要解绑玩具？", "解绑后，您将失去玩具的管理权限，并且所有已经添加过的好友都失去和玩具通话的功能！", null, null, "确定解绑", "取消",  false,  false, false
								 , new DialogUIListener() {
							@Override
							public void onPositive() {
								ApiClient.setContext(MyDeviceListActivity.this);
								ApiClient.UnboundMyDevice(String.valueOf(device.getDeviceID()), UnboundMyDeviceHandler);
								// Set after the request is sent. Assigning it here is still early
								// enough, because the asynchronous reply runs later on the main
								// thread.
								CurrDevice=device;
							}

							@Override
							public void onNegative() {
							}
						}).show();
			}
		});
		list.setAdapter(unboundMyDeviceListAdapter);
	}

	/**
	 * On success, shows the server message as a toast and removes CurrDevice from both the list
	 * and the table. dialogHide runs whether or not the reply succeeded.
	 */
	private AsyncHttpResponseHandler UnboundMyDeviceHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			BaseEntity baseEntity = BeanParser.parser(content, new TypeToken<BaseEntity>() {
			}.getType());
			if (BeanParser.checkIsSuccess(baseEntity, MyDeviceListActivity.this)) {
				DialogUIUtils.init(MyDeviceListActivity.this);
				DialogUIUtils.showToast(baseEntity.getErrorMessage());
				// The device is removed from the list and from the local table, so it stays gone
				// when this screen is opened again.
				devices.remove(CurrDevice);
				// Deletes by Number plus DeviceNumber "0", matching the filter in LoadDB, so the
				// device is not reloaded later.
				DataSupport.deleteAll(ContactDeviceListSqlite.class, "Number = ? and DeviceNumber = ?", CurrDevice.getNumber(), "0");
				unboundMyDeviceListAdapter.refreshData(devices);
			}
			ApiClient.dialogHide();

		}
	};

}
