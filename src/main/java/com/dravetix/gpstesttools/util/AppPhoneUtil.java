package com.dravetix.gpstesttools.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class AppPhoneUtil {

    public static boolean isOpenGPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network location alone reads false.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Offers the text to the apps that can send it, in a chooser with the given title.
     */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser shows every time, even when a default app is set.
        context.startActivity(Intent.createChooser(intent, title));
    }
}
