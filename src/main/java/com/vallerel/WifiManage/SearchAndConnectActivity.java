/*
 * Searches for the toy's Wi-Fi hotspot and sends it the home network's name and password. onCreate
 * reads the "wifiname" and "wifipwd" extras, and the button shows a loading dialog, builds a
 * WifiAgent and starts a scan that reports back through the handler. The handler's message codes
 * set the outcome: 1 stores the toy's SN and sends the credentials, 2 and 4 end the search with an
 * alert, and 3 sends the credentials again. The agent is kept in a static field so
 * SendWifiActivity can reuse it, and onDestroy unregisters its receiver.
 */
package com.vallerel.WifiManage;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.client.R;
import com.vallerel.common.AppConfig;
import com.vallerel.wifitools.WifiAgent;

public class SearchAndConnectActivity extends AppCompatActivity {
    /**
     * Static so SendWifiActivity can reach the same agent; it stays null until the button is first
     * pressed and is replaced on every press.
     */
    public static WifiAgent wifiAgent;
    /**
     * Assigned only in the button handler, so handler codes 1, 2 and 4 rely on a search having
     * been started.
     */
    public Dialog dialog;
    String wifinameStr;
    String wifipwdStr;
    private TextView wifiinfo;
    private TextView wifiname;
    private TextView wifipwd;
    private Button emailsigninbutton;
    private EaseTitleBar titlebar;
    /**
     * Keeps the last alert so a new search result first dismisses any alert still showing.
     */
    public Dialog Showdialog;


    /**
     * Built on the thread that creates the activity, so handleMessage runs on the UI thread and
     * may update views and dialogs directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    /**
                     * 扫描到玩具热点,发送wifi名称和密码
                     * **/
                    Log.d("WIFIeqing", "获得wifi密码发送成功回调，BingDeviceActivity");
                    String SSID = msg.getData().getString("SSID");
                    // Every "YIYA_" occurrence is removed, so "YIYA_AB12" becomes "AB12"; an SSID
                    // without the prefix is stored unchanged as the SN.
                    String YiYa = SSID.replace("YIYA_", "");
                    new AppConfig().setSnName(YiYa);
                    wifiinfo.setText("扫描到wifi热点：" + SSID + ",是否确认连接当前玩具，并让玩具连接当前wifi");
                    wifiAgent.SendMessage(wifinameStr, wifipwdStr);
                    dialog.dismiss();
                    break;
                case 2:
                    /**
                     * 未找到玩具热点
                     * **/
                    wifiAgent.unregisterBroadcastReceiver();
                    dialog.dismiss();
                    if (Showdialog != null) Showdialog.dismiss();
                    Showdialog = DialogUIUtils.showAlert(SearchAndConnectActivity.this, "搜索结果", "未找到玩具！请确定玩具的WIFI热点已经开启,WIFI灯闪烁的", null, null,
                            "知道了", null, false, false, false, new DialogUIListener() {
                                @Override
                                public void onPositive() {

                                }

                                @Override
                                public void onNegative() {

                                }
                            }).show();
                    break;
                case 4:
                    /**
                     * 玩具拒绝连接
                     ***/
                    wifiAgent.unregisterBroadcastReceiver();
                    dialog.dismiss();
                    if (Showdialog != null) Showdialog.dismiss();
                    Bundle b = msg.getData();
                    // If the message carries no "Eer" key, string concatenation appends the text
                    // "null" to the alert.
                    String Eer = b.getString("Eer");
                    Showdialog = DialogUIUtils.showAlert(SearchAndConnectActivity.this, "搜索结果", "玩具拒绝连接，请重新开启下热点..." + Eer, null, null,
                            "知道了", null, false, false, false, new DialogUIListener() {
                                @Override
                                public void onPositive() {

                                }

                                @Override
                                public void onNegative() {

                                }
                            }).show();
                    break;
                case 3:
                    /**
                     * 发送wifi+密码
                     **/
                    wifiAgent.SendMessage(wifinameStr, wifipwdStr);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_and_connect);
        wifiinfo = (TextView) findViewById(R.id.wifi_info);
        emailsigninbutton = (Button) findViewById(R.id.email_sign_in_button);
        titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
        titlebar.setTitle("设置WIFI");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAndConnectActivity.this.finish();
                onBackPressed();

            }
        });
        // MyWifiInfoActivity puts both keys, so the two strings hold whatever the user left in its
        // fields.
        Bundle bundle = getIntent().getExtras();
        wifinameStr = bundle.getString("wifiname");
        wifipwdStr = bundle.getString("wifipwd");
        emailsigninbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /**
                 * 开始查询附近的热点
                 */
                dialog = DialogUIUtils.showLoading(SearchAndConnectActivity.this, "搜索附近玩具!请稍后...", true, true, true, false).show();
                // The activity is passed as the agent's context, and the scan reports through this
                // activity's handler.
                wifiAgent = new WifiAgent(SearchAndConnectActivity.this);
                wifiAgent.IsScen = true;
                wifiAgent.searchScanResult(handler);
            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the user left without ever starting a search.
        if (wifiAgent != null) {
            wifiAgent.unregisterBroadcastReceiver();
        }
    }
}
