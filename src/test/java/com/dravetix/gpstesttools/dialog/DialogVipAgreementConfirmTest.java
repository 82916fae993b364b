/*
 * Shows DialogVipAgreementConfirm over an AboutActivity. It checks that the protocol link starts
 * ProtocolActivity with EXTRA_TYPE 2. It also checks that the confirm button closes the dialog and
 * calls the listener exactly once.
 */
package com.dravetix.gpstesttools.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.activity.AboutActivity;
import com.dravetix.gpstesttools.activity.ProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DialogVipAgreementConfirmTest {

    @Test
    public void linkOpensMembershipAgreementAndConfirmCallsListener() {
        // The host activity records the intent that the link starts.
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Calls are counted, so a listener that fires twice would fail the check for 1.
        AtomicInteger confirmed = new AtomicInteger();
        DialogVipAgreementConfirm dialog = new DialogVipAgreementConfirm(activity)
                .setOnConfirmClickListener(v -> confirmed.incrementAndGet());
        dialog.show();

        dialog.findViewById(R.id.tvProtocol).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());
        // 2 is the membership-agreement row in the type table that ProtocolActivityTest checks.
        assertEquals(2, intent.getIntExtra("EXTRA_TYPE", -1));

        dialog.findViewById(R.id.tvConfirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, confirmed.get());
    }
}
