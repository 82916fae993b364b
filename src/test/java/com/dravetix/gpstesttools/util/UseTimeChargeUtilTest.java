/*
 * Robolectric tests of the usage-time pay hint on MainActivity's home page. MainScreen helpers set
 * the configs, advance the clock and look for the PAY_HINT dialog. The counted time persists in
 * SpUtils under "USE_TIME_Home" across activity instances.
 */
package com.dravetix.gpstesttools.util;

import static com.dravetix.gpstesttools.MainScreen.*;
import static org.junit.Assert.*;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.activity.MainActivity;
import com.dravetix.gpstesttools.net.CacheUtils;
import com.dravetix.gpstesttools.net.common.vo.LoginVO;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The usage-time trial check as the home page runs it. */
@RunWith(RobolectricTestRunner.class)
public class UseTimeChargeUtilTest {

    /**
     * One whole visit: start, stay for the given time, destroy.
     */
    private static void visit(long millis) {
        ActivityController<MainActivity> controller = start(false, false);
        idleFor(millis);
        controller.destroy();
    }

    @Test
    public void timeAddsUpAcrossVisitsAndStopsWhenLeaving() {
        configs("true", "3");
        visit(1500);
        ActivityController<MainActivity> controller = start(false, false);
        idleFor(1000);
        controller.get().findViewById(R.id.tvRadar).performClick();
        idleFor(5000);
        // The home visits of 1.5 s and 1 s count as 2, while the 5 s on the radar page add
        // nothing.
        assertEquals(2L, SpUtils.get("USE_TIME_Home", 0L));
        assertNull(dialog(PAY_HINT));
        controller.get().findViewById(R.id.tvHome).performClick();
        idleFor(1000);
        // One more second on home brings the count to the configured 3, and the hint appears.
        assertNotNull(dialog(PAY_HINT));
        controller.destroy();
    }

    @Test
    public void neverShowsForVipOrWhenPayIsNotNeeded() {
        configs("true", "0");
        // A VIP login hides the hint even when pay is needed and the limit is 0. With pay off, it
        // stays hidden without a login.
        CacheUtils.setLoginData(new Gson().fromJson("{\"vip\":true}", LoginVO.class));
        visit(1000);
        assertNull(dialog(PAY_HINT));
        configs("false", "0");
        CacheUtils.setLoginData(null);
        visit(1000);
        assertNull(dialog(PAY_HINT));
    }
}
