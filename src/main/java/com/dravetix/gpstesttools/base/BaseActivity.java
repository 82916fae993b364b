/*
 * Abstract base for the app's data-binding screens. onCreate registers the screen with
 * ActivityManage, inflates the subclass layout into viewBinding, wires the optional title bar and
 * then hands over to initView. The title-bar setters all tolerate layouts that lack those views. A
 * charge type set through setNeedChargeType makes each onResume ask UseTimeChargeUtil to judge
 * payment and each onPause dispose its countdown. onDestroy undoes the EventBus registration and
 * the ActivityManage entry.
 */
package com.dravetix.gpstesttools.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.yingyongduoduo.ad.ADControl;
import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.util.ActivityManage;
import com.dravetix.gpstesttools.util.PublicUtil;
import com.dravetix.gpstesttools.util.UseTimeChargeUtil;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity<B extends ViewDataBinding> extends AppCompatActivity implements View.OnClickListener {

    /**
     * Typed binding for layoutId(), set in onCreate before initView runs.
     */
    protected B viewBinding;
    public Context context;
    protected Activity mActivity;
    protected ADControl adControl = new ADControl();

    /**
     * Title-bar views are looked up once in initTitle; each stays null when the layout lacks that
     * id, which is why every setter below null-checks.
     */
    private View llReturn;
    private ImageView ivReturn;
    private View llRight;
    private TextView tvTitle, tvTitleCenter, tvRight;
    private ImageView ivRight;

    /**
     * Each screen has its own dialog, bound to its window; destroyProgress() clears it.
     */
    private ProgressDialog loadingDialog;

    protected UseTimeChargeUtil useTimeChargeUtil;
    /**
     * Null means this screen is not charged; once set, onResume and onPause drive
     * useTimeChargeUtil.
     */
    private String needChargeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManage.addActivity(this);
        // The layout must be in place before initTitle's findViewById lookups, and the title bar
        // before initView, so subclasses can call setTitle and the other setters from initView.
        viewBinding = DataBindingUtil.setContentView(this, layoutId());
        context = this;
        mActivity = this;
        // Created before initView because setNeedChargeType, if called from initView, uses it at
        // once.
        useTimeChargeUtil = new UseTimeChargeUtil(this);
        initTitle();
        initView();
        // Registration here and unregistration in onDestroy both ask useEventbus(), so an override
        // must return a fixed value for the two calls to pair up.
        if (useEventbus()) {
            EventBus.getDefault().register(this);
        }
    }

    protected abstract int layoutId();

    protected abstract void initView();

    private void initTitle() {
        llReturn = findViewById(R.id.llReturn);
        ivReturn = findViewById(R.id.ivReturn);
        llRight = findViewById(R.id.llRight);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitleCenter = findViewById(R.id.tvTitleCenter);
        tvRight = findViewById(R.id.tvRight);
        ivRight = findViewById(R.id.ivRight);
        setReturn();
    }

    /**
     * Protected so a subclass can replace the back behaviour; by default a click on llReturn runs
     * onBackPressed.
     */
    protected void setReturn() {
        if (llReturn != null) {
            llReturn.setOnClickListener(view -> {
                onBackPressed();
            });
        }
    }

    protected boolean useEventbus() {
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    protected void showProgress() {
        // Cancelable dialog with an empty title and a fixed loading message.
        showProgress("", "加载中...", true);
    }

    protected void showProgress(String title, String msg, boolean cancel) {
        // Reused across calls of this screen; only the title, message and cancel flag change per
        // call.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(BaseActivity.this);
        }
        loadingDialog.setTitle(title);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancel);
        // Skips show() on a dialog that is already up, so repeated calls only update its title,
        // message and cancel flag.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog and drops it with the screen.
     */
    protected void destroyProgress() {
        hideProgress();
        loadingDialog = null;
    }

    public void setRightShow(boolean isShow) {
        if (llRight != null) {
            llRight.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Text and image on the right are exclusive: true shows ivRight and hides tvRight, false the
     * reverse; llRight is made visible either way.
     */
    public void setRightShowImageView(boolean isShowImageView) {
        setRightShow(true);
        if (tvRight != null && ivRight != null) {
            tvRight.setVisibility(isShowImageView ? View.GONE : View.VISIBLE);
            ivRight.setVisibility(isShowImageView ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Overrides Activity.setTitle so the text lands in the custom tvTitle instead of the window
     * title; nothing happens when the layout has no tvTitle.
     */
    @Override
    public void setTitle(CharSequence text) {
        if (tvTitle != null) {
            tvTitle.setText(text);
        }
    }

    /**
     * Besides the text, shows or hides the whole llReturn container and with it the back click.
     */
    public void setTitle(CharSequence text, boolean isShowReturn) {
        if (tvTitle != null) {
            tvTitle.setText(text);
        }
        if (llReturn != null) {
            llReturn.setVisibility(isShowReturn ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleCenter(String text) {
        if (tvTitleCenter != null) {
            tvTitleCenter.setText(text);
        }
    }

    public void setTitleCenter(CharSequence text, boolean isShowReturn) {
        if (tvTitleCenter != null) {
            tvTitleCenter.setText(text);
        }
        if (llReturn != null) {
            llReturn.setVisibility(isShowReturn ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleRight(CharSequence text) {
        setRightShowImageView(false);
        if (tvRight != null) {
            tvRight.setText(text);
        }
    }

    public void setTitleRightImageView(int resId) {
        setRightShowImageView(true);
        if (ivRight != null) {
            ivRight.setImageResource(resId);
        }
    }

    protected void setTitleBold() {
        if (tvTitle != null) {
            PublicUtil.setTextViewBold(tvTitle);
        }
    }

    public String getNeedChargeType() {
        return needChargeType;
    }

    /**
     * Must be called after onCreate, since useTimeChargeUtil is built there; calling it from
     * initView is early enough for the first onResume check. The pay-hint button then closes this
     * screen.
     */
    public void setNeedChargeType(String needChargeType) {
        this.needChargeType = needChargeType;
        useTimeChargeUtil.setPayHintButtonListener(dialog -> {
            finish();
        });
    }

    public void hideKeyboard() {
        try {
            // Hides only when the input method is active and some view has focus with a window
            // token; any exception is printed and swallowed.
            InputMethodManager imm = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void jumpToActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void jumpToActivity(Class<?> clazz) {
        jumpToActivity(clazz, null);
    }

    protected void jumpToActivityForResult(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    protected void jumpToActivityForResult(Class<?> clazz, int requestCode) {
        jumpToActivityForResult(clazz, null, requestCode);
    }

    /**
     * Returns null when there is no intent or it carries no extras.
     */
    protected Bundle getIntentExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getExtras();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        judgeNeedPay();
    }

    /**
     * Skipped while needChargeType is null, so screens without charging never touch
     * useTimeChargeUtil.
     */
    private void judgeNeedPay() {
        if (needChargeType != null) {
            useTimeChargeUtil.judgeNeedPay(needChargeType);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown only for charged screens, matching the check made on resume.
        if (needChargeType != null) {
            useTimeChargeUtil.countDownDispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses and drops this screen's dialog.
        destroyProgress();
        if (useEventbus()) {
            EventBus.getDefault().unregister(this);
        }
        // Last step, pairing the addActivity call at the start of onCreate.
        ActivityManage.removeActivity(this);
    }
}
