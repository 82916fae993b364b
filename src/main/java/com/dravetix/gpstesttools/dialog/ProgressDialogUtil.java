/*
 * Holds at most one ProgressDialog reference and shows it with a fixed loading message.
 */
package com.dravetix.gpstesttools.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog shown while a request runs.
 */
public class ProgressDialogUtil {

    private ProgressDialog dialog;

    public void showDialog(Context context, boolean cancelable) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so dismissDialog can be called any number
        // of times.
        dialog = null;
    }
}
