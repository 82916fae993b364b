/*
 * Exercises CompassActivity's two pages and its usage-time trial. start seeds CacheUtils with a
 * two-second free time and a login whose vip flag is set from JSON, then builds the activity. idle
 * moves the main looper clock forward so the one-second ticks of UseTimeChargeUtil run. The
 * pay-hint test traces the count across a pause, and the VIP test shows that the icon and the
 * trial both depend on the pay config and the vip flag.
 */
package com.dravetix.gpstesttools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.net.CacheUtils;
import com.dravetix.gpstesttools.net.common.vo.LoginVO;
import com.dravetix.gpstesttools.util.SpUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    private static ActivityController<CompassActivity> start(String needPay, boolean vip) {
        Map<String, String> configs = new HashMap<>();
        configs.put("is_need_pay", needPay);
        configs.put("free_time", "2");
        CacheUtils.setConfigs(configs);
        // Gson fills only the vip field of LoginVO from the JSON text.
        CacheUtils.setLoginData(new Gson().fromJson("{\"vip\":" + vip + "}", LoginVO.class));
        return Robolectric.buildActivity(CompassActivity.class).setup();
    }

    private static int resId(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int rightIcon(CompassActivity activity) {
        return resId(((ImageView) activity.findViewById(R.id.ivRight)).getDrawable());
    }

    private static void assertPage(CompassActivity a, String title, int compassDot, int levelDot) {
        assertEquals(title, ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        // The dots are compared by the drawable resource their backgrounds were built from.
        assertEquals(compassDot, resId(a.findViewById(R.id.compassDot).getBackground()));
        assertEquals(levelDot, resId(a.findViewById(R.id.gradienterDot).getBackground()));
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void pagesSwapTitleAndDots() {
        ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class).setup();
        CompassActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        int on = R.drawable.circle_compass_doc_selected, off = R.drawable.circle_compass_doc_details;
        assertPage(activity, "指南针", on, off);
        // setCurrentItem without smooth scrolling changes the page at once, so the checks need no
        // looper idling.
        pager.setCurrentItem(1, false);
        assertPage(activity, "水平仪", off, on);
        pager.setCurrentItem(0, false);
        assertPage(activity, "指南针", on, off);
        controller.destroy();
    }

    @Test
    public void payHintClosesScreenOnceFreeTimeIsUsed() {
        ActivityController<CompassActivity> controller = start("true", false);
        CompassActivity activity = controller.get();
        assertEquals(R.drawable.not_icon, rightIcon(activity));
        // One second runs one tick, taking USE_TIME_Compass from 0 to 1 of the 2 free seconds.
        idle(1);
        // Leaving the screen stops the count; the used second is kept for the next visit.
        controller.pause();
        idle(5);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1L, SpUtils.get("USE_TIME_Compass", 0L));
        // Resuming restarts the count from the stored 1. One more tick stores 2, which reaches the
        // free time and shows the pay hint.
        controller.resume();
        idle(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The positive button hands the dialog to the activity's listener, which finishes the
        // screen once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void vipIconOnlyForVipWhenPayIsNeeded() {
        ActivityController<CompassActivity> controller = start("true", true);
        assertEquals(R.drawable.ic_vip, rightIcon(controller.get()));
        // Ten seconds is well past the two free ones, yet a VIP user sees no pay hint.
        idle(10);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.destroy();
        // When pay is not needed, even a VIP gets no VIP icon.
        controller = start("false", true);
        assertEquals(R.drawable.not_icon, rightIcon(controller.get()));
        controller.destroy();
    }
}
