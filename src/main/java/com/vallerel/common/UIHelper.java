/*
 * Shows a message as a short Toast in the given context.
 */
package com.vallerel.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面辅助：提示信息。
 */
public class UIHelper {

    public static void ToastMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
