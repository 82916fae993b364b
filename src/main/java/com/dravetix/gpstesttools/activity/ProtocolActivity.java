/*
 * Looks up a title and a text resource by the EXTRA_TYPE index and shows them as the screen title
 * and body.
 */
package com.dravetix.gpstesttools.activity;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.base.BaseActivity;
import com.dravetix.gpstesttools.databinding.ActivityProtocolBinding;

/**
 * Shows the agreement chosen by EXTRA_TYPE: 0 the user agreement, 1 the privacy policy, 2 the
 * membership agreement.
 */
public class ProtocolActivity extends BaseActivity<ActivityProtocolBinding> {

    /**
     * The row index is the EXTRA_TYPE value; each row holds the title resource first and the text
     * resource second.
     */
    private static final int[][] AGREEMENTS = {
            {R.string.user_agreement_title, R.string.user_agreement},
            {R.string.privacy_policy_title, R.string.privacy_policy},
            {R.string.vip_agreement_title, R.string.vip_agreement}};

    @Override
    protected int layoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initView() {
        // Without the extra the index defaults to 0, the user agreement; FirstProtocolDialog sends
        // 0 and 1.
        int[] agreement = AGREEMENTS[getIntent().getIntExtra("EXTRA_TYPE", 0)];
        setTitleCenter(getString(agreement[0]));
        viewBinding.tvContent.setText(agreement[1]);
    }
}
