/*
 * Shows the first-launch agreement layout, which the back key cannot cancel. The two link views
 * open ProtocolActivity with types 0 and 1 while the dialog stays open. The consent and reject
 * views dismiss the dialog and then report the choice to the listener.
 */
package com.dravetix.gpstesttools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.activity.ProtocolActivity;

/**
 * The agreement dialog of the first launch: its links open the user agreement and the privacy
 * policy; only one of its two buttons closes it.
 */
public class FirstProtocolDialog extends Dialog {

    public interface ProtocolClickListener {

        void onConsent();

        void onReject();
    }

    private ProtocolClickListener listener;

    public FirstProtocolDialog(Context context) {
        super(context, R.style.dialog_translation);
        setContentView(R.layout.dialog_first_protocol);
        setCancelable(false);
        findViewById(R.id.tvUserAgreement).setOnClickListener(v -> openProtocol(0));
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(v -> openProtocol(1));
        // The listener is read at click time, so setListener must have been called before either
        // button can be pressed.
        findViewById(R.id.tvConsent).setOnClickListener(v -> {
            // Dismissed before the callback, so the dialog is already gone whatever the listener
            // does next.
            dismiss();
            listener.onConsent();
        });
        findViewById(R.id.tvReject).setOnClickListener(v -> {
            dismiss();
            listener.onReject();
        });
    }

    public FirstProtocolDialog setListener(ProtocolClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Uses the dialog's context; the type picks the row in ProtocolActivity's table.
     */
    private void openProtocol(int type) {
        Intent intent = new Intent(getContext(), ProtocolActivity.class);
        intent.putExtra("EXTRA_TYPE", type);
        getContext().startActivity(intent);
    }
}
