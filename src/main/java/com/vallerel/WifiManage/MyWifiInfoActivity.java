/*
 * Shows the SSID of the Wi-Fi network the phone is on, takes that network's password from the
 * user, and hands both to the toy search screen. onCreate fills the name field from WifiManager's
 * connection info after trimming the platform's quotes. The button forwards both field values as
 * "wifiname" and "wifipwd" extras to SearchAndConnectActivity, which reads them under those keys.
 */
package com.vallerel.WifiManage;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.client.R;

public class MyWifiInfoActivity extends AppCompatActivity {

    private EditText wifipwd;
    private EditText wifiname;
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wifi_info);
        wifipwd = (EditText) findViewById(R.id.wifi_pwd);
        wifiname = (EditText) findViewById(R.id.wifi_name);
        Button emailsigninbutton = (Button) findViewById(R.id.email_sign_in_button);
        EaseTitleBar titlebar = (EaseTitleBar) findViewById(R.id.title_bar);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With no connection info the field gets a placeholder label; if left unedited, that label
        // is forwarded as the network name.
        if (wifiManager.getConnectionInfo() != null) {
            wifiname.setText(whetherToRemoveTheDoubleQuotationMarks(wifiManager.getConnectionInfo().getSSID()));
        }else{
            wifiname.setText("未连接WIFI");
        }

        titlebar.setTitle("设置WIFI");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWifiInfoActivity.this.finish();
                onBackPressed();

            }
        });

        emailsigninbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(MyWifiInfoActivity.this,SearchAndConnectActivity.class);
                // These extra keys must match the ones SearchAndConnectActivity reads in onCreate.
                intent.putExtra("wifiname",wifiname.getText().toString());
                intent.putExtra("wifipwd",wifipwd.getText().toString());
                startActivity(intent);

            }
        });
    }


    /**
     * On API 17 and up SSIDs may come wrapped in double quotes, so one pair is removed only when
     * both ends are quotes: "\"Home\"" becomes "Home", while "Home" or a one-sided quote passes
     * through unchanged.
     */
    public String whetherToRemoveTheDoubleQuotationMarks(String SSID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && SSID.startsWith("\"") && SSID.endsWith("\"")) {
            return SSID.substring(1, SSID.length() - 1);
        } else {
            return SSID;
        }
    }

}
