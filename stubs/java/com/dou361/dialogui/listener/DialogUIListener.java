package com.dou361.dialogui.listener;

/**
 * Stand-in for DialogUI's DialogUIListener (the com.dou361 DialogUI library is not served).
 * Callbacks of the alert buttons.
 */
public abstract class DialogUIListener {

    public abstract void onPositive();

    public abstract void onNegative();

    /** For choice dialogs; the stand-in never calls it. */
    public void onGetChoose(boolean[] states) {
    }
}
