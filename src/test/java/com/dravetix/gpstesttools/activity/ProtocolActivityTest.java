/*
 * Launches ProtocolActivity once per EXTRA_TYPE value and checks that the centred title and the
 * body show the matching string resources.
 */
package com.dravetix.gpstesttools.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dravetix.gpstesttools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {

    @Test
    public void eachTypeShowsItsOwnAgreement() {
        // The row index is the EXTRA_TYPE value: 0 is the user agreement, 1 the privacy policy, 2
        // the membership agreement. Each row holds the title resource, then the body resource.
        int[][] expected = {
                {R.string.user_agreement_title, R.string.user_agreement},
                {R.string.privacy_policy_title, R.string.privacy_policy},
                {R.string.vip_agreement_title, R.string.vip_agreement}};
        for (int type = 0; type < expected.length; type++) {
            Intent intent = new Intent().putExtra("EXTRA_TYPE", type);
            // A fresh activity is built for each type, so each check sees only the text chosen for
            // that type.
            Activity activity = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
            assertEquals(activity.getString(expected[type][0]),
                    ((TextView) activity.findViewById(R.id.tvTitleCenter)).getText().toString());
            assertEquals(activity.getString(expected[type][1]),
                    ((TextView) activity.findViewById(R.id.tvContent)).getText().toString());
        }
    }
}
