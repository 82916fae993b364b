/*
 * Collects a phone number and feedback text, checks them in a fixed order and, on a valid submit,
 * shows progress for 1200 ms before clearing both fields and passing a thank-you message to T.s. A
 * text watcher keeps a running character count under the content box.
 */
package com.dravetix.gpstesttools.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.base.BaseActivity;
import com.dravetix.gpstesttools.databinding.ActivityFeedBackBinding;
import com.dravetix.gpstesttools.util.T;

public class FeedBackActivity extends BaseActivity<ActivityFeedBackBinding> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleCenter("意见反馈");
        initView();
    }

    @Override
    protected void initView() {

        // Checks stop at the first failure: empty phone, then empty content, then a phone length
        // other than 11; e.g. a 10-digit number with content passes the first two and stops at the
        // third.
        viewBinding.llSubmit.setOnClickListener(v -> {
            String phone = viewBinding.etPhone.getText().toString().trim();
            if (phone.equals("")){
                T.s("请输入手机号码");
                return;
            }
            String content = viewBinding.etContent.getText().toString().trim();
            if (content.equals("")){
                T.s("请输你的反馈内容");
                return;
            }
            if (phone.length()!=11){
                T.s("请输入正确的手机号码");
                return;
            }

            //提交
            showProgress();
            // After 1200 ms the progress is hidden and both inputs are emptied, which also resets
            // the counter below through its watcher.
            new Handler().postDelayed(()->{
                hideProgress();
                viewBinding.etContent.setText("");
                viewBinding.etPhone.setText("");
                T.s("已提交，感谢您的支持，我们会做的更好。");
            },1200);

        });

        viewBinding.etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after each edit from the current length, so pasting 15 characters
                // shows 15/200; the 200 is only display text here.
                viewBinding.tvInputNumber.setText(s.length()+"/200");
            }
        });

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void onResume() {
        super.onResume();
        adControl.showAd(viewBinding.adLayout,this);
    }

}
