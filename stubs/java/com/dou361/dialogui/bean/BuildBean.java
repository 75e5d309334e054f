package com.dou361.dialogui.bean;

import android.app.Dialog;

/**
 * Stand-in for DialogUI's BuildBean (the com.dou361 DialogUI library is not served).
 * Wraps a built android.app.Dialog.
 */
public class BuildBean {

    public Dialog dialog;

    public BuildBean(Dialog dialog) {
        this.dialog = dialog;
    }

    /** Shows the dialog and returns it. */
    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
