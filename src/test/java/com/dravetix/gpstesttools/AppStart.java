/*
 * Launches the launcher activity, prints every visible text in its window and accepts the
 * first-run dialog if one shows. It then follows each activity the current one starts, building it
 * from the started intent and printing it too. The walk ends when no new activity starts within
 * about five seconds. An activity that finished itself is destroyed before the next one is built.
 */
package com.dravetix.gpstesttools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravetix.gpstesttools.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host (not a test): the launcher activity against the backend stand-in,
 * the first-run agreement accepted, then each screen the app opens, printing the text it shows.
 * Run with: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity activity = controller.get();
        print(activity);
        // Only the most recently shown dialog is checked, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
            System.out.println("-> 同意");
            dialog.findViewById(R.id.tvConsent).performClick();
        }
        Intent next;
        while ((next = waitForNextActivity(activity)) != null) {
            // The system destroys an activity that finished itself; Robolectric leaves that to us.
            if (activity.isFinishing()) {
                controller.destroy();
            }
            // Passing the started intent gives the new activity its action and extras.
            controller = Robolectric.buildActivity(classOf(next), next).setup();
            activity = controller.get();
            print(activity);
        }
    }

    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        // Each round drains the main looper and then checks. The 50 ms sleep gives background
        // threads time to post work, so 100 rounds allow them about five seconds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Only explicit intents work here; an intent without a component fails with a
            // NullPointerException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children, and each level
        // deeper indents by two more spaces.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
