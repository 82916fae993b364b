/*
 * Fills an about screen from the installed package: app name, launcher icon and version name, plus
 * a customer-service line read from the KEFU_QQ metadata entry. Two rows open ProtocolActivity,
 * told apart only by the EXTRA_TYPE value they send, and the ad layout is refreshed on each
 * resume.
 */
package com.dravetix.gpstesttools.activity;

import android.os.Bundle;
import android.view.View;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.base.BaseActivity;
import com.dravetix.gpstesttools.databinding.ActivityAboutBinding;
import com.dravetix.gpstesttools.util.PublicUtil;

public class AboutActivity extends BaseActivity<ActivityAboutBinding> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleCenter("关于");
        viewBinding.tvAppName.setText(PublicUtil.getAppName());
        viewBinding.ivIcon.setImageResource(PublicUtil.getAppInfo().applicationInfo.icon);
        viewBinding.tvUpdateVersion.setText("V" + PublicUtil.getAppInfo().versionName);
        String serverQq = PublicUtil.metadata("KEFU_QQ");
        viewBinding.tvCustomerService.setText("QQ："+serverQq);
        // The whole row is hidden when the metadata value is null or only whitespace, so the label
        // set just above is seen only when a value exists.
        viewBinding.llCustomerService.setVisibility(serverQq==null||serverQq.trim().equals("")?View.GONE:View.VISIBLE);
        viewBinding.llAgreement.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The agreement row sends 0 and the privacy row below sends 1 under the same key; that
            // number is the only difference between the two jumps.
            bundle.putInt("EXTRA_TYPE", 0);
            jumpToActivity(ProtocolActivity.class, bundle);
        });
        viewBinding.llPrivacyAgreement.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_TYPE", 1);
            jumpToActivity(ProtocolActivity.class, bundle);
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_about;
    }




    @Override
    protected void onResume() {
        super.onResume();
        adControl.showAd(viewBinding.adLayout,this);
    }

}
