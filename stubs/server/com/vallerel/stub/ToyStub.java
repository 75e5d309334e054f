package com.vallerel.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the toy as WifiAgent sees it when the phone has joined the toy's "YIYA_" hotspot:
 * the toy, which cannot be had here, takes the home Wi-Fi name and password. This one listens on
 * 127.0.0.1, reads one line of JSON {"ssid":..., "pwd":...} a connection and answers one line:
 * {"ok":true}, or {"ok":false,"error":"WIFI名称为空"} when the name is empty. It keeps the last
 * credentials it received and how many times it was sent some, so a test can check they reached it.
 */
public class ToyStub {
    private final ServerSocket socket;
    private volatile String lastSsid, lastPwd;
    private volatile int received;

    /** Listens on 127.0.0.1 at the given port (0 picks a free one), on its own thread. */
    public ToyStub(int port) {
        try {
            socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try (Socket s = socket.accept()) {
                        answer(s);
                    } catch (IOException e) {
                        // closed by stop(), or a broken connection: go on until closed
                    }
                }
            }
        }, "ToyStub");
        t.setDaemon(true);
        t.start();
    }

    private void answer(Socket s) throws IOException {
        s.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        String reply;
        try {
            JsonObject o = JsonParser.parseString(line == null ? "" : line).getAsJsonObject();
            String ssid = o.has("ssid") && !o.get("ssid").isJsonNull() ? o.get("ssid").getAsString() : "";
            String pwd = o.has("pwd") && !o.get("pwd").isJsonNull() ? o.get("pwd").getAsString() : "";
            lastSsid = ssid;
            lastPwd = pwd;
            received++;
            reply = ssid.trim().isEmpty() ? "{\"ok\":false,\"error\":\"WIFI名称为空\"}" : "{\"ok\":true}";
        } catch (RuntimeException e) {
            reply = "{\"ok\":false,\"error\":\"数据格式错误\"}";
        }
        OutputStream out = s.getOutputStream();
        out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public String getLastSsid() {
        return lastSsid;
    }

    public String getLastPwd() {
        return lastPwd;
    }

    public int getReceived() {
        return received;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
