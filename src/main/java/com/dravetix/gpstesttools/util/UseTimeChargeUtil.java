package com.dravetix.gpstesttools.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravetix.gpstesttools.dialog.DialogTextViewBuilder;
import com.dravetix.gpstesttools.interfaces.PayHintButtonListener;
import com.dravetix.gpstesttools.net.CacheUtils;

/**
 * The usage-time trial (使用时长叠加): when the configs say pay is needed and the user is not VIP,
 * the time spent on each charged screen type adds up across visits. While the screen is shown a
 * countdown runs to the free time from the configs; once it is used up the pay hint shows, and
 * its button hands the dialog to the listener.
 */
public class UseTimeChargeUtil {

    /**
     * One key per screen type, e.g. USE_TIME_Compass, holding the whole seconds used as a Long.
     */
    private static final String KEY_USE_TIME = "USE_TIME_";
    private static final long TICK_MILLIS = 1000;

    private final Context context;
    /**
     * Ticks run on the main thread, the same thread that shows the hint.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PayHintButtonListener payHintButtonListener;
    private String cancelText = "退出";
    private Runnable tick;
    private AlertDialog payHintDialog;

    public UseTimeChargeUtil(Context context) {
        this.context = context;
    }

    public void setPayHintButtonListener(PayHintButtonListener payHintButtonListener) {
        this.payHintButtonListener = payHintButtonListener;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * Starts the countdown for the type, or shows the pay hint at once when its time is used up.
     */
    public void judgeNeedPay(String type) {
        // Cancelling first means repeated calls, such as one on every resume, never leave two
        // ticks pending.
        countDownDispose();
        if (!CacheUtils.isNeedPay() || CacheUtils.isVIP()) {
            return;
        }
        count(KEY_USE_TIME + type);
    }

    /**
     * Checks the time used now, then adds a second to it every second until it reaches the free
     * time.
     */
    private void count(String key) {
        // The 0L default must stay a long literal, or SpUtils reads the key with getInt and
        // throws.
        long used = (long) SpUtils.get(key, 0L);
        // With one-second ticks, a free time of 2 shows the hint once two seconds have been
        // counted across all visits.
        if (used >= CacheUtils.getFreeTime()) {
            tick = null;
            showPayHint();
            return;
        }
        // Each tick saves before scheduling the next one, so leaving the screen keeps every whole
        // second, and only a partial second is lost.
        tick = () -> {
            SpUtils.put(key, used + 1);
            count(key);
        };
        handler.postDelayed(tick, TICK_MILLIS);
    }

    public void countDownDispose() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }

    private void showPayHint() {
        // Keeps a second hint from stacking, e.g. when judgeNeedPay runs again while the hint is
        // still open.
        if (payHintDialog != null && payHintDialog.isShowing()) {
            return;
        }
        payHintDialog = new DialogTextViewBuilder.Builder(context, "提示",
                "免费使用时长已用完，开通会员后可继续使用全部功能。", cancelText)
                .listener(new DialogTextViewBuilder.ListenerRealize() {
                    @Override
                    public void oneClick() {
                        // With no listener set, this class does nothing on the click.
                        if (payHintButtonListener != null) {
                            payHintButtonListener.onClick(payHintDialog);
                        }
                    }
                }).build(false);
    }
}
