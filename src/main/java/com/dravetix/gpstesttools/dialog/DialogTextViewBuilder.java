package com.dravetix.gpstesttools.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A text dialog with a title, a message, one main button and an optional second button.
 */
public class DialogTextViewBuilder {

    /**
     * oneClick is the main (positive) button, twoClick the second (negative) one.
     */
    public interface DialogOnClickListener {

        void oneClick();

        void twoClick();
    }

    /**
     * Empty implementation, so callers can override only the button they need.
     */
    public static class ListenerRealize implements DialogOnClickListener {

        @Override
        public void oneClick() {
        }

        @Override
        public void twoClick() {
        }
    }

    public static class Builder {

        private final Context context;
        private final String title;
        private final String content;
        private final String oneButton;
        /**
         * Left null, the dialog has a single button.
         */
        private String twoButton;
        private boolean cancelable;
        /**
         * With this empty default, either button still closes the dialog, just with no callback.
         */
        private DialogOnClickListener listener = new ListenerRealize();

        public Builder(Context context, String title, String content, String oneButton) {
            this.context = context;
            this.title = title;
            this.content = content;
            this.oneButton = oneButton;
        }

        public Builder twoButton(String twoButton) {
            this.twoButton = twoButton;
            return this;
        }

        /**
         * Lets the back key close the dialog; by default only a button does.
         */
        public Builder isCancelable() {
            this.cancelable = true;
            return this;
        }

        public Builder listener(DialogOnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Shows the dialog; a touch outside closes it only when canceledOnTouchOutside is true.
         */
        public AlertDialog build(boolean canceledOnTouchOutside) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setCancelable(cancelable)
                    .setPositiveButton(oneButton, (dialog, which) -> listener.oneClick());
            if (twoButton != null) {
                builder.setNegativeButton(twoButton, (dialog, which) -> listener.twoClick());
            }
            AlertDialog dialog = builder.create();
            // Passing true also turns cancelable on in Dialog, so the back key then closes it
            // whatever isCancelable set.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Already shown when returned; the caller keeps it only to dismiss it later.
            dialog.show();
            return dialog;
        }
    }
}
