/*
 * Fragment counterpart of the activity base. onCreate captures the host context and builds the
 * charge helper, while loadView inflates a layout, binds it into viewBinding, wires the optional
 * title bar and then calls initView. The title-bar setters mirror the activity's and ignore
 * missing views. With a charge type set, payment is judged when the fragment resumes while visible
 * or becomes visible, and the countdown is disposed on pause or when the fragment is hidden.
 */
package com.dravetix.gpstesttools.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.interfaces.PayHintButtonListener;
import com.dravetix.gpstesttools.util.PublicUtil;
import com.dravetix.gpstesttools.util.UseTimeChargeUtil;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment<B extends ViewDataBinding> extends Fragment implements View.OnClickListener {

    protected B viewBinding;
    /**
     * Taken from getContext() in onCreate; used for the loading dialog, the charge helper and the
     * intents below.
     */
    public Context context;
    protected Activity mActivity;

    private View llReturn;
    private ImageView ivReturn;
    private View llRight;
    private TextView tvTitle, tvTitleCenter, tvRight;
    private ImageView ivRight;

    private ProgressDialog loadingDialog;

    protected UseTimeChargeUtil useTimeChargeUtil;
    private String needChargeType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are captured here, so the back click and the jump helpers work only from onCreate
        // onward.
        context = getContext();
        mActivity = getActivity();
        useTimeChargeUtil = new UseTimeChargeUtil(context);
        if (useEventbus()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Called by loadView once the binding and the title bar are ready.
     */
    protected abstract void initView(View view);

    protected View loadView(int layoutId, ViewGroup container, Context context) {
        // attachToRoot is false: the container only supplies layout parameters and the view is not
        // added to it here.
        View view = LayoutInflater.from(context).inflate(layoutId, container, false);
        // A null inflation result returns before any binding or title setup.
        if (view == null) {
            return null;
        }
        // The binding must exist before initView runs, since subclasses read viewBinding there.
        viewBinding = DataBindingUtil.bind(view);
        initTitle(view);
        initView(view);
        return view;
    }

    private void initTitle(View view) {
        llReturn = view.findViewById(R.id.llReturn);
        ivReturn = view.findViewById(R.id.ivReturn);
        llRight = view.findViewById(R.id.llRight);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitleCenter = view.findViewById(R.id.tvTitleCenter);
        tvRight = view.findViewById(R.id.tvRight);
        ivRight = view.findViewById(R.id.ivRight);
        if (llReturn != null) {
            // The back click is delegated to the host activity's onBackPressed.
            llReturn.setOnClickListener(v -> {
                mActivity.onBackPressed();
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
        showProgress("", "加载中...", true);
    }

    /**
     * Same reuse rules as the activity version, but the dialog is built on the captured fragment
     * context.
     */
    protected void showProgress(String title, String msg, boolean cancel) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
        }
        loadingDialog.setTitle(title);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancel);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void destroyProgress() {
        hideProgress();
        loadingDialog = null;
    }

    public void setRightShow(boolean isShow) {
        if (llRight != null) {
            llRight.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightShowImageView(boolean isShowImageView) {
        setRightShow(true);
        if (tvRight != null && ivRight != null) {
            tvRight.setVisibility(isShowImageView ? View.GONE : View.VISIBLE);
            ivRight.setVisibility(isShowImageView ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitle(CharSequence text) {
        if (tvTitle != null) {
            tvTitle.setText(text);
        }
    }

    /**
     * Unlike setTitleCenter below, this toggles only the ivReturn icon; llReturn and its click
     * listener keep their state.
     */
    public void setTitle(CharSequence text, boolean isShowReturn) {
        if (tvTitle != null) {
            tvTitle.setText(text);
        }
        if (ivReturn != null) {
            ivReturn.setVisibility(isShowReturn ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleCenter(CharSequence text) {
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

    /**
     * Intents are built from the captured context, while startActivityForResult below is the
     * fragment's own, so results come back to this fragment's onActivityResult.
     */
    protected void jumpToActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void jumpToActivity(Class<?> clazz) {
        jumpToActivity(clazz, null);
    }

    protected void jumpToActivityForResult(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    protected void jumpToActivityForResult(Class<?> clazz, int requestCode) {
        jumpToActivityForResult(clazz, null, requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the dialog; registration and unregistration both ask useEventbus(), which must
        // return the same value each time.
        destroyProgress();
        if (useEventbus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Unlike the activity, the caller supplies the pay-hint listener, and the cancel button text
     * is replaced with a page-switch label.
     */
    public void setNeedChargeType(String needChargeType, PayHintButtonListener listener) {
        this.needChargeType = needChargeType;
        useTimeChargeUtil.setCancelText("切换页面");
        useTimeChargeUtil.setPayHintButtonListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Judges payment only while the user-visible hint is set, so a fragment that resumes while
        // hidden starts no check.
        if (getUserVisibleHint()) {
            judgeNeedPay();
        }
    }

    //可用来判断fragment当前状态(用户是否可见)
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // If this runs before setNeedChargeType, both helpers return at their null check, so
        // useTimeChargeUtil is not touched.
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) { //可见
            judgeNeedPay();
        } else { //不可见
            countDownDispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposes on every pause whatever the visibility; countDownDispose does nothing without a
        // charge type.
        countDownDispose();
    }

    private void judgeNeedPay() {
        if (needChargeType != null) {
            useTimeChargeUtil.judgeNeedPay(needChargeType);
        }
    }

    private void countDownDispose() {
        if (needChargeType != null) {
            useTimeChargeUtil.countDownDispose();
        }
    }
}
