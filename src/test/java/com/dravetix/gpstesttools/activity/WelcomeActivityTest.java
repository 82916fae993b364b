/*
 * Exercises WelcomeActivity, the splash screen, in Robolectric. It covers the first-launch
 * agreement dialog, the config fetch and stored-credential sign-in that come before MainActivity
 * opens, and the ten-second timer that opens it regardless. Tests set state through the SpUtils
 * IS_FIRST_USER flag and CacheUtils credentials. They steer the network by queuing failing
 * responses on a MockWebServer or by swapping RxJava schedulers. Every path ends in
 * assertMainOpened, which also destroys the controller it is given.
 */
package com.dravetix.gpstesttools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.dialog.FirstProtocolDialog;
import com.dravetix.gpstesttools.net.CacheUtils;
import com.dravetix.gpstesttools.net.NetTestUtil;
import com.dravetix.gpstesttools.util.SpUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstLaunchAsksForAgreement() throws Exception {
        ActivityController<WelcomeActivity> first = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FirstProtocolDialog && dialog.isShowing());
        // Rejecting the agreement finishes the splash without storing consent, so the next launch
        // shows the dialog again.
        dialog.findViewById(R.id.tvReject).performClick();
        assertTrue(first.get().isFinishing());
        first.destroy();

        ActivityController<WelcomeActivity> second = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity activity = second.get();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FirstProtocolDialog && dialog.isShowing());
        dialog.findViewById(R.id.tvUserAgreement).performClick();
        // Each agreement link starts an activity whose EXTRA_TYPE is 0 for the user agreement and
        // 1 for the privacy policy.
        assertEquals(0, NetTestUtil.nextStarted(activity).getIntExtra("EXTRA_TYPE", -1));
        dialog.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertEquals(1, NetTestUtil.nextStarted(activity).getIntExtra("EXTRA_TYPE", -1));
        // Consent clears IS_FIRST_USER and goes straight on to MainActivity.
        dialog.findViewById(R.id.tvConsent).performClick();
        assertFalse((boolean) SpUtils.get("IS_FIRST_USER", true));
        assertMainOpened(second);

        // A third launch, with consent stored, opens MainActivity without any dialog click.
        assertMainOpened(Robolectric.buildActivity(WelcomeActivity.class).setup());
    }

    @Test
    public void splashFetchesConfigsAndOpensMain() throws Exception {
        SpUtils.put("IS_FIRST_USER", false);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity activity = controller.get();
        assertEquals("GPS测试工具", ((TextView) activity.findViewById(R.id.tvAppname)).getText().toString());
        ImageView icon = activity.findViewById(R.id.ivIcon);
        // getCreatedFromResId compares the resource the drawable came from, not its pixels.
        assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertMainOpened(controller);
        // The pay flag and the free time of 300 are read from the configs the splash fetched.
        assertTrue(CacheUtils.isNeedPay());
        assertEquals(300, CacheUtils.getFreeTime());
    }

    @Test
    public void storedCredentialsSignIn() throws Exception {
        SpUtils.put("IS_FIRST_USER", false);
        CacheUtils.setUserNamePassword("tom", "secret", false);
        assertMainOpened(Robolectric.buildActivity(WelcomeActivity.class).setup());
        assertNotNull(CacheUtils.getToken());

        // A failed login falls back to the configs; their failure still opens the main screen.
        MockWebServer server = NetTestUtil.start(new MockResponse().setResponseCode(500), new MockResponse().setResponseCode(500));
        try {
            assertMainOpened(Robolectric.buildActivity(WelcomeActivity.class).setup());
            // Exactly two requests were made, the login and then the configs, so neither 500 was
            // retried.
            assertEquals(2, server.getRequestCount());
        } finally {
            NetTestUtil.stop(server);
        }
        // With both calls failed, the pay flag reads false.
        assertFalse(CacheUtils.isNeedPay());
    }

    @Test
    public void resumeWhileLoadingRequestsOnce() throws Exception {
        SpUtils.put("IS_FIRST_USER", false);
        MockWebServer server = NetTestUtil.start(new MockResponse().setResponseCode(500), new MockResponse().setResponseCode(500));
        try {
            ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
            // Waits until the first request is in flight before pausing and resuming, so onResume
            // runs while loading is still under way.
            NetTestUtil.await(() -> server.getRequestCount() == 1);
            controller.pause().resume();
            assertMainOpened(controller);
            // One request is consumed here. No second one within a second shows that the resume
            // did not start another load, even though a second response was queued.
            server.takeRequest();
            assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        } finally {
            NetTestUtil.stop(server);
        }
    }

    @Test
    public void tenSecondFallbackOpensMain() throws Exception {
        SpUtils.put("IS_FIRST_USER", false);
        TestScheduler clock = new TestScheduler();
        // Delays on the computation scheduler now advance only when clock is moved by hand.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // The first call waits on a scheduler that never runs, so the backend never answers it.
        RxJavaPlugins.setIoSchedulerHandler(s -> new TestScheduler());
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        try {
            // Waits for the splash to show a dialog before restoring the real IO scheduler, so the
            // first call stays stuck while later calls run normally.
            NetTestUtil.await(() -> ShadowDialog.getLatestDialog() != null);
            RxJavaPlugins.setIoSchedulerHandler(null);
            // At nine seconds, with the main looper drained, no activity has started yet.
            clock.advanceTimeBy(9, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
            // The tenth second fires the fallback that opens the main screen.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            assertMainOpened(controller);
        } finally {
            // reset() restores every scheduler hook even when an assertion fails, so later tests
            // run on real schedulers.
            RxJavaPlugins.reset();
        }
    }

    /** Checks that the splash opens MainActivity and closes, then destroys it. */
    private static void assertMainOpened(ActivityController<WelcomeActivity> controller) throws InterruptedException {
        try {
            // destroy sits in finally so that a failed check still tears the activity down.
            assertEquals(MainActivity.class.getName(), NetTestUtil.nextStarted(controller.get()).getComponent().getClassName());
            assertTrue(controller.get().isFinishing());
        } finally {
            controller.destroy();
        }
    }
}
