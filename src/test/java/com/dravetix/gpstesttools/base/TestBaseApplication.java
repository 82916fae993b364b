package com.dravetix.gpstesttools.base;

import backendstub.BackendServer;

/**
 * Robolectric uses this in place of BaseApplication (the Test prefix convention). Before the app
 * first starts in this JVM it starts the backend stand-in on a free loopback port and points
 * RetrofitUtils at it through the "gpstesttools.baseUrl" setting.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Locking makes the check and the set one step, so only one server is started in a JVM,
        // however many applications are created.
        synchronized (System.class) {
            if (System.getProperty("gpstesttools.baseUrl") == null) {
                // Port 0 lets the system choose a free port.
                System.setProperty("gpstesttools.baseUrl", BackendServer.start(0).url());
            }
        }
        super.onCreate();
    }
}
