/*
 * Shows the home network name, its password and the toy's SSID received as extras. On button press
 * it sends the credentials again through the agent held in SearchAndConnectActivity's static
 * field, then opens BingDeviceActivity. The starting intent must carry "wifiname", "wifipwd" and
 * "SSID"; a missing key leaves its TextView blank, since TextView shows null as empty text.
 */
package com.vallerel.WifiManage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Device.BingDeviceActivity;
import com.vallerel.client.R;
import com.vallerel.wifitools.WifiAgent;

public class SendWifiActivity extends AppCompatActivity {

    private TextView wifipwd;
    private TextView wifiname;
    private TextView kidswifiname;
    private Button emailsigninbutton;
    private TextView wifiinfo;
    private EaseTitleBar titlebar;
    private WifiAgent wifiAgent;

    private String wifinameStr;
    private String wifipwdStr;
    private String SSID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_wifi);
        emailsigninbutton = (Button) findViewById(R.id.email_sign_in_button);
        wifiinfo = (TextView) findViewById(R.id.wifi_info);
        wifipwd = (TextView) findViewById(R.id.wifi_pwd);
        wifiname = (TextView) findViewById(R.id.wifi_name);
        kidswifiname = (TextView) findViewById(R.id.kidswifi_name);
        titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
        // Read once at creation; if the search screen later builds a new agent, this screen still
        // holds the older one.
        wifiAgent = SearchAndConnectActivity.wifiAgent;

        titlebar.setTitle("设置WIFI");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendWifiActivity.this.finish();
                onBackPressed();

            }
        });


        // getExtras() is null when the intent carries no extras, so this screen must always be
        // started with the three keys.
        Bundle bundle = getIntent().getExtras();
        wifinameStr = bundle.getString("wifiname");
        wifipwdStr = bundle.getString("wifipwd");
        SSID = bundle.getString("SSID");
        kidswifiname.setText(SSID);
        wifiname.setText(wifinameStr);
        wifipwd.setText(wifipwdStr);

        emailsigninbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 *开始发送wifi密码
                 */
                // Without the agent (a new process) the credentials are not sent again; the toy
                // accepted them before this screen opened.
                if (wifiAgent != null) {
                    wifiAgent.SendMessage(wifinameStr, wifipwdStr);
                }
                // BingDeviceActivity opens whether or not a send took place.
                Intent intent = new Intent();
                intent.setClass(SendWifiActivity.this, BingDeviceActivity.class);
                startActivity(intent);
            }
        });


    }


}
