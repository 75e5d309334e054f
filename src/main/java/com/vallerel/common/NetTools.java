/*
 * Sends a form with text fields and files as one multipart/form-data POST over HttpURLConnection
 * and returns the reply body as a string. Each call makes its own random boundary, writes every
 * param as a text part, then streams each FileItem's file in 8 KB chunks as a file part, and ends
 * with the closing boundary. Failures, including any file that can't be read, are logged and
 * reported as null instead of thrown.
 */
package com.vallerel.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 网络工具：multipart/form-data 上传（注册、修改资料、绑定和编辑设备）。
 */
public class NetTools {

    private static final String TAG = NetTools.class.getSimpleName();
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * POSTs the text params, then each file, as multipart/form-data. Returns the reply body
     * (UTF-8), or null on any error or an HTTP status of 400 or more. Blocks: call it off the main
     * thread.
     */
    public static String postMulitPartFormPrams(String url, Map<String, Object> params, List<FileItem> files) {
        // A fresh random boundary per request; it must not occur inside any part's content.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect waits up to 15 s and each read up to 30 s.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            // The boundary in this header must be the same one written between the parts below.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // 文本参数
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    // Each text part reads "--B", then its headers, a blank line, the value and
                    // CRLF, where B is the boundary.
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                    sb.append(LINE_END);
                    // A null value is sent as an empty field; other values use String.valueOf, so
                    // Integer 3 becomes "3".
                    sb.append(entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
                    sb.append(LINE_END);
                    out.write(sb.toString().getBytes("UTF-8"));
                }
            }
            // 文件
            if (files != null) {
                for (FileItem item : files) {
                    File file = new File(item.getFilePath());
                    // The type is guessed from the file name, for example "a.jpg" gives
                    // "image/jpeg"; an unknown extension gets application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    if (type == null) {
                        type = "application/octet-stream";
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(item.getFieldName())
                            .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                    sb.append("Content-Type: ").append(type).append(LINE_END);
                    sb.append(LINE_END);
                    out.write(sb.toString().getBytes("UTF-8"));
                    // A missing file throws here, which fails the whole request with null.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    // CRLF ends the file content before the next boundary.
                    out.write(LINE_END.getBytes("UTF-8"));
                }
            }
            // The closing delimiter "--B--" marks the end of the form.
            out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // Asking for the status sends the request; a status such as 404 or 500 is logged and
            // returns null.
            int code = conn.getResponseCode();
            if (code >= 400) {
                Log.d(TAG, "postMulitPartFormPrams " + url + " status " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    body.write(buf, 0, len);
                }
                // The whole reply is held in memory before it is decoded as UTF-8.
                return new String(body.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "postMulitPartFormPrams " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, so the connection is always released.
                conn.disconnect();
            }
        }
    }
}
