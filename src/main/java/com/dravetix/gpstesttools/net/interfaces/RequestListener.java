package com.dravetix.gpstesttools.net.interfaces;

import com.dravetix.gpstesttools.util.LogUtil;

/**
 * Callbacks of a request made through RetrofitUtils.
 */
public abstract class RequestListener<T> {

    /**
     * The only callback subclasses must write; failures are only logged by default.
     */
    public abstract void onSuccess(T response);

    public void onFailure(NetFailureInfo netFailureInfo) {
        LogUtil.e("RequestListener", netFailureInfo.getCode() + ": " + netFailureInfo.getMessage());
    }

    public void onComplete() {
    }

    /**
     * Whether RetrofitUtils toasts the message of a non-success answer.
     */
    public boolean isShowFailureMessage() {
        // Override to return false when onFailure shows the message itself.
        return true;
    }
}
