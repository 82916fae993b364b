/*
 * Checks the about screen. It covers the fixed texts and icon, and the two agreement rows, which
 * start a screen with EXTRA_TYPE 0 or 1. It also covers the customer-service row, which shows for
 * a numeric KEFU_QQ meta-data value and hides for an empty or blank one.
 */
package com.dravetix.gpstesttools.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetix.gpstesttools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheAppAndOpensBothAgreements() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于", text(activity, R.id.tvTitleCenter));
        assertEquals("GPS测试工具", text(activity, R.id.tvAppName));
        assertEquals("V1.0.0", text(activity, R.id.tvUpdateVersion));
        ImageView icon = activity.findViewById(R.id.ivIcon);
        assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The manifest's KEFU_QQ is empty, so the row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.llCustomerService).getVisibility());

        activity.findViewById(R.id.llAgreement).performClick();
        // The -1 default makes a missing extra fail the check instead of passing as 0.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("EXTRA_TYPE", -1));
        activity.findViewById(R.id.llPrivacyAgreement).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("EXTRA_TYPE", -1));
    }

    @Test
    public void customerServiceRowFollowsKefuQq() {
        // The shadow package manager hands back its own live meta-data bundle, so changes made
        // here reach PublicUtil.metadata on later lookups.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dravetix.gpstesttools").applicationInfo.metaData;
        // Stored as an Integer; PublicUtil.metadata turns it into "123456789" with String.valueOf.
        metaData.putInt("KEFU_QQ", 123456789);
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llCustomerService).getVisibility());
        assertEquals("QQ：123456789", text(activity, R.id.tvCustomerService));

        // Whitespace alone counts as no value, so the row hides again for a newly built activity.
        metaData.putString("KEFU_QQ", "  ");
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.llCustomerService).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
