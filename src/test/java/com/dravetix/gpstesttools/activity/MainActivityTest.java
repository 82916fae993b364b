/*
 * Starts MainActivity through the MainScreen helpers with configs that turn the pay hint on. It
 * checks that the pager opens on the home page and shows both page titles. It also checks that the
 * pay-hint dialog's positive button moves the pager to the radar page.
 */
package com.dravetix.gpstesttools.activity;

import static com.dravetix.gpstesttools.MainScreen.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.dravetix.gpstesttools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnHomeAndPayHintSwitchesToRadar() {
        configs("true", "0");
        ActivityController<MainActivity> controller = start(false, false);
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("GPS测试工具", text(page(activity, 0), R.id.tvTitle));
        assertEquals("GPS雷达", text(page(activity, 1), R.id.tvTitle));
        Button button = dialog(PAY_HINT).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("切换页面", button.getText().toString());
        button.performClick();
        // The pager position is only checked after idle() lets pending main-thread work run.
        idle();
        assertEquals(1, pager.getCurrentItem());
        controller.destroy();
    }
}
