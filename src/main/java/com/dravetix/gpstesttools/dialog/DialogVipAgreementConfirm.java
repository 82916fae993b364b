/*
 * A confirm dialog that sits at the bottom of the screen at full width. The constructor inflates
 * the layout and wires its views, then onCreate attaches that view and sizes the window. Tapping
 * the protocol text opens ProtocolActivity with type 2. Tapping confirm dismisses the dialog and
 * then forwards the click to the listener the caller supplied.
 */
package com.dravetix.gpstesttools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.activity.ProtocolActivity;

/**
 * 对话框
 */
public class DialogVipAgreementConfirm extends Dialog {


    private View mContentView;
    private TextView mTvTitle;
    private TextView tvConfirm;


    public DialogVipAgreementConfirm(Context context) {
        super(context, R.style.dialog_translation);
        // Views are wired here, before onCreate, so that tvConfirm already exists when
        // setOnConfirmClickListener is called.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            lp = window.getAttributes();
        }
        // lp stays null when there is no window, so the sizing step is skipped.
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public DialogVipAgreementConfirm setOnConfirmClickListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(v -> {
            // The dialog is dismissed before the caller's listener runs.
            dismiss();
            listener.onClick(v);
        });
        return this;
    }


    private void initViews() {
        mContentView = getLayoutInflater().inflate(R.layout.dialog_vip_agreement_confirm, null);
        mTvTitle = mContentView.findViewById(R.id.tvTitle);

        tvConfirm = mContentView.findViewById(R.id.tvConfirm);


        TextView tvProtocol = mContentView.findViewById(R.id.tvProtocol);
        tvProtocol.setOnClickListener((view) -> {

            Intent intent = new Intent(getContext(), ProtocolActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_TYPE", 2);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        });
    }
}
