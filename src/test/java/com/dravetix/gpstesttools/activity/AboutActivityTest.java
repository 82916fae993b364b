package com.dravetix.gpstesttools.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravetix.gpstesttools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsAppAndOpensAgreements() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("GPS测试工具", ((TextView) activity.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.tvUpdateVersion)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.llCustomerService).getVisibility());
        activity.findViewById(R.id.llPrivacyAgreement).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("EXTRA_TYPE", -1));
    }
}
