package com.dravetix.gpstesttools.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs blocking network work off the main thread.
 */
public class AppExecutors {

    /**
     * At most three network tasks run at once; more wait in the queue.
     */
    private static final ExecutorService networkIO = Executors.newFixedThreadPool(3);

    public static void runNetworkIO(Runnable runnable) {
        networkIO.execute(runnable);
    }
}
