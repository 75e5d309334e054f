/*
 * Runs toy network setup in two steps. searchScanResult registers a scan receiver on the
 * application context and starts a scan, then checkScanResults reports the first SSID with the
 * prefix as message 1, or message 2 when none is found, but only while IsScen is true; the shown
 * code only clears that flag, so the caller must set it before each search. SendMessage joins the
 * stored open hotspot and, on a background thread, sends the home network name and password as one
 * JSON line to the gateway, then either opens SendWifiActivity once or posts message 4.
 * unregisterBroadcastReceiver drops the receiver.
 */
package com.vallerel.wifitools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.vallerel.WifiManage.SendWifiActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 玩具配网：扫描玩具热点（SSID 以 "YIYA_" 开头），连上热点后把家里的 WIFI 名称和密码
 * 发给玩具（热点网关地址，端口取系统属性 vallerel.toy.port，默认 8089）。
 * Handler 消息：1 找到热点（"SSID"），2 未找到，4 玩具拒绝或出错（"Eer"）。
 */
public class WifiAgent {
    private static final String TAG = "WifiAgent";
    private static final String HOTSPOT_PREFIX = "YIYA_";
    /**
     * Milliseconds, used for both the socket connect and each read.
     */
    private static final int TIMEOUT = 5000;

    /** 为 true 时处理扫描结果；找到或确定没找到后置 false */
    public boolean IsScen;

    private final Context context;
    private final WifiManager wifiManager;
    /**
     * Serializes the request and parses the one-line Reply.
     */
    private final Gson gson = new Gson();
    /**
     * Set by searchScanResult; sendError and accepted post through it, so a search must come
     * before SendMessage.
     */
    private Handler handler;
    /**
     * Name of the found hotspot, null until a scan finds one.
     */
    private String SSID;
    /**
     * Keeps the receiver from being registered or unregistered twice.
     */
    private boolean registered;
    /** SendWifiActivity 已经打开过，之后的确认只发送不再打开 */
    private boolean sent;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Fires for any scan-results broadcast, including scans started elsewhere; IsScen
            // decides whether it is handled.
            checkScanResults();
        }
    };

    public WifiAgent(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 注册扫描结果广播并开始扫描
     */
    public void searchScanResult(Handler handler) {
        this.handler = handler;
        // A repeated search keeps the single registration but replaces the handler.
        if (!registered) {
            context.getApplicationContext().registerReceiver(scanReceiver,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            registered = true;
        }
        // When the scan is refused, the results already held are checked at once instead of
        // waiting for a broadcast.
        if (!wifiManager.startScan()) {
            // 扫描被拒绝（例如过于频繁），用已有结果
            checkScanResults();
        }
    }

    private void checkScanResults() {
        if (!IsScen || handler == null) {
            return;
        }
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // The first matching SSID wins; later hotspots with the prefix are ignored.
                if (result.SSID != null && result.SSID.startsWith(HOTSPOT_PREFIX)) {
                    // Clearing the flag before reporting stops later broadcasts from reporting
                    // again.
                    IsScen = false;
                    SSID = result.SSID;
                    Message msg = handler.obtainMessage(1);
                    Bundle b = new Bundle();
                    b.putString("SSID", SSID);
                    msg.setData(b);
                    handler.sendMessage(msg);
                    return;
                }
            }
        }
        // No match while searching gives message 2, so each handled result list yields exactly one
        // message.
        IsScen = false;
        handler.sendEmptyMessage(2);
    }

    /**
     * 连接玩具热点，在新线程里把 WIFI 名称和密码发给玩具并读取回复
     */
    public void SendMessage(final String name, final String pwd) {
        if (SSID != null) {
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration expects the SSID in double quotes, as in "\"YIYA_1\"".
            config.SSID = "\"" + SSID + "\"";
            // No key management means an open network with no password.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int id = wifiManager.addNetwork(config);
            // addNetwork returns -1 on failure; enabling is then skipped and the send still goes
            // to the current gateway.
            if (id != -1) {
                wifiManager.enableNetwork(id, true);
            }
        }
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        // The gateway is taken as the toy's address; without DHCP info the host stays null and the
        // thread reports an error.
        final String host = dhcp == null ? null : intToIp(dhcp.gateway);
        // Integer.getInteger reads the system property and uses 8089 when it is missing or not a
        // number.
        final int port = Integer.getInteger("vallerel.toy.port", 8089);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    if (host == null) {
                        throw new IllegalStateException("未获取到玩具地址");
                    }
                    socket.connect(new InetSocketAddress(host, port), TIMEOUT);
                    socket.setSoTimeout(TIMEOUT);
                    // LinkedHashMap keeps ssid before pwd, giving {"ssid":"Home","pwd":"abc"}.
                    Map<String, String> request = new LinkedHashMap<String, String>();
                    request.put("ssid", name);
                    request.put("pwd", pwd);
                    Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                    // The newline ends the request; the toy's reply is likewise read as one line.
                    out.write(gson.toJson(request) + "\n");
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line = in.readLine();
                    // A null line means the toy closed the connection without answering.
                    Reply reply = line == null ? null : gson.fromJson(line, Reply.class);
                    if (reply == null) {
                        sendError("玩具没有应答");
                    } else if (reply.ok) {
                        accepted(name, pwd);
                    } else {
                        // reply.error may be null, in which case the "Eer" extra is null.
                        sendError(reply.error);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "SendMessage", e);
                    // Uses the exception's message, or its toString when the message is null.
                    sendError(e.getMessage() != null ? e.getMessage() : e.toString());
                } finally {
                    try {
                        // The socket is closed whether the exchange succeeded or failed.
                        socket.close();
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    /**
     * 玩具已接受：第一次时（在主线程）打开 SendWifiActivity
     */
    private void accepted(final String name, final String pwd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread, so sent is only read and written there.
                if (sent) {
                    return;
                }
                sent = true;
                Intent intent = new Intent(context, SendWifiActivity.class);
                // NEW_TASK is needed because the context need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("wifiname", name);
                intent.putExtra("wifipwd", pwd);
                // SSID here is the toy hotspot's name, not the home network's.
                intent.putExtra("SSID", SSID);
                context.startActivity(intent);
            }
        });
    }

    private void sendError(String error) {
        Message msg = handler.obtainMessage(4);
        Bundle b = new Bundle();
        b.putString("Eer", error);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /** DhcpInfo 的地址是小端序的 int */
    private static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    public void unregisterBroadcastReceiver() {
        if (registered) {
            // The flag is cleared first, so a repeated call never unregisters twice.
            registered = false;
            context.getApplicationContext().unregisterReceiver(scanReceiver);
        }
    }

    /** 玩具的回复 {"ok":true} 或 {"ok":false,"error":"..."} */
    private static class Reply {
        /**
         * Gson leaves ok false when the field is missing, so such a reply counts as a refusal.
         */
        boolean ok;
        String error;
    }
}
