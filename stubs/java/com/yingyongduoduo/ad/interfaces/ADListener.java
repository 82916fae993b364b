/*
 * Stand-in for the maker's ad SDK (an ad service: not rebuilt). Callbacks of a splash ad.
 */
package com.yingyongduoduo.ad.interfaces;

public interface ADListener {

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdPresent();

    void onAdClick();

    void onAdTick(long millisUntilFinished);
}
