/*
 * Test helpers that point RetrofitUtils at a MockWebServer and poll the main looper until a
 * network result arrives. start and stop must be paired: start saves the shared
 * RetrofitUtils.retrofit and installs a copy, and stop puts the saved one back. A second start
 * before stop overwrites the saved instance.
 */
package com.dravetix.gpstesttools.net;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;

/** Answers the backend stand-in does not give, and waiting for network answers. */
public class NetTestUtil {

    private static Retrofit saved;

    public static MockWebServer start(MockResponse... answers) {
        MockWebServer server = new MockWebServer();
        for (MockResponse answer : answers) {
            server.enqueue(answer);
        }
        saved = RetrofitUtils.retrofit;
        // newBuilder keeps the instance's converters and call adapters, so only the base URL
        // changes.
        RetrofitUtils.retrofit = saved.newBuilder().baseUrl(server.url("/")).build();
        return server;
    }

    public static void stop(MockWebServer server) throws IOException {
        RetrofitUtils.retrofit = saved;
        server.shutdown();
    }

    /**
     * Runs up to 200 rounds of idling the main looper and sleeping 25 ms, about 5 seconds in all.
     * This lets callbacks posted to the main thread run between checks.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent it took, since
        // getNextStartedActivity removes it from the queue.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
