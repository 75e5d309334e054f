/*
 * Starts the system crop screen for a chosen image and saves a returned bitmap as a JPEG file; the
 * crop result returns to the calling activity's onActivityResult under REQUEST_CROP.
 */
package com.vallerel.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像图片：裁剪与保存。
 */
public class ImageAgent {

    /**
     * The request code of the crop. Callers read the cropped bitmap from the "data" extra in
     * their 1011 branch of onActivityResult.
     */
    private static final int REQUEST_CROP = 1011;

    /**
     * 裁剪图片：系统裁剪界面，1:1，150x150，结果作为 "data" extra 返回。
     */
    public void startPhotoZoom(Uri uri, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Output is 150x150, matching the 1:1 aspect set above.
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // return-data puts the cropped bitmap itself into the result's "data" extra instead of a
        // file.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 保存裁剪后的图片为 JPEG：dir + name（目录不存在时创建）。
     */
    public void setPicToView(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        // The result of mkdirs is not checked; if the folder can't be made, opening the stream
        // throws and is logged below.
        folder.mkdirs();
        FileOutputStream out = null;
        try {
            // The path is plain concatenation, so dir must end with a separator: "/a/b/" + "c.jpg"
            // gives "/a/b/c.jpg".
            out = new FileOutputStream(dir + name);
            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            // Failures are only logged; the caller gets no sign that nothing was saved.
            Log.d("ImageAgent", "setPicToView failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
