/*
 * s shows a short toast and sl a long one, both on the application context, so no activity is
 * needed.
 */
package com.dravetix.gpstesttools.util;

import android.widget.Toast;

import com.dravetix.gpstesttools.base.BaseApplication;

/**
 * Toasts on the application context.
 */
public class T {

    public static void s(String message) {
        Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void sl(String message) {
        Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
