package com.dravetix.gpstesttools.interfaces;

import android.app.Dialog;

/**
 * Called when the button of the usage-time pay hint is pressed.
 */
public interface PayHintButtonListener {

    /**
     * The dialog is passed so the handler can dismiss it.
     */
    void onClick(Dialog dialog);
}
