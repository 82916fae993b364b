/*
 * Stand-in for the maker's ad SDK (an ad service: not rebuilt). It shows no ads: banners leave
 * their container empty and a splash ad fails at once, so the app goes on.
 */
package com.yingyongduoduo.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.yingyongduoduo.ad.interfaces.ADListener;

public class ADControl {

    /** Time the last ad was shown, in milliseconds; the splash resets it. */
    public static long lastshowadTime = 0;

    public void showAd(ViewGroup adLayout, Activity activity) {
    }

    public void showKp(Activity activity, ViewGroup adsParent, View skipView, ADListener listener) {
        listener.onAdFailed("no splash ad in this build");
    }
}
