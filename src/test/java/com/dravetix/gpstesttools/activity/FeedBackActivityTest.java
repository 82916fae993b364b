/*
 * Tests the feedback form. A valid phone number and text are submitted behind a progress dialog
 * that closes after a delay, clearing both fields, resetting the counter and showing a thank-you
 * toast. Invalid input shows a toast and opens no dialog. Validation checks for a blank phone
 * number first, then blank content, then the phone number format.
 */
package com.dravetix.gpstesttools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.widget.EditText;
import android.widget.TextView;

import com.dravetix.gpstesttools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void submitsValidFeedbackAndCountsCharacters() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.etPhone);
        EditText content = activity.findViewById(R.id.etContent);
        content.setText("定位很准，卫星信号也清楚，希望增加轨迹记录功能，谢谢开发者的辛苦付出！");
        // Each Chinese character and punctuation mark counts as one char, so the counter reads 35
        // of the 200 limit.
        assertEquals(35, content.length());
        assertEquals("35/200", ((TextView) activity.findViewById(R.id.tvInputNumber)).getText().toString());
        phone.setText("13800138000");

        activity.findViewById(R.id.llSubmit).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Moving the looper clock 1.2 seconds forward runs the delayed completion of the
        // submission.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertFalse(progress.isShowing());
        assertEquals("", phone.getText().toString());
        assertEquals("", content.getText().toString());
        assertEquals("0/200", ((TextView) activity.findViewById(R.id.tvInputNumber)).getText().toString());
        assertEquals("已提交，感谢您的支持，我们会做的更好。", ShadowToast.getTextOfLatestToast());

        // A second feedback screen shows its progress in its own window.
        FeedBackActivity second = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) second.findViewById(R.id.etPhone)).setText("13800138000");
        ((EditText) second.findViewById(R.id.etContent)).setText("反馈");
        second.findViewById(R.id.llSubmit).performClick();
        // The progress dialog wraps its context, so the base context is compared; it must be the
        // second activity, not the first.
        assertEquals(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void rejectsMissingOrMalformedInputInOrder() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.etPhone);
        EditText content = activity.findViewById(R.id.etContent);

        content.setText("反馈");
        // A phone number of spaces only counts as empty.
        phone.setText("   ");
        assertToastOnSubmit(activity, "请输入手机号码");
        // Ten digits pass the emptiness check but not the format check, which runs after the
        // content check.
        phone.setText("1380013800");
        content.setText(" ");
        assertToastOnSubmit(activity, "请输你的反馈内容");
        content.setText("反馈");
        assertToastOnSubmit(activity, "请输入正确的手机号码");
        // None of the rejected submits showed the progress dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private static void assertToastOnSubmit(FeedBackActivity activity, String toast) {
        activity.findViewById(R.id.llSubmit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
