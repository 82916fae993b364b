package com.dravetix.gpstesttools.base;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Keeps the application context for the static helpers and initialises Fresco for the home page's
 * animation.
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs; static helpers must not read it earlier.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Fresco must be initialised before any of its views inflate, hence here in onCreate.
        Fresco.initialize(this);
    }

    /**
     * Set-up that may only run once the user has accepted the agreement. The ad SDK, the only
     * third-party service here, initialises itself through AppConfig.init, so nothing else waits
     * for consent in this build.
     */
    public static void initSDK(Context context) {
    }
}
