/*
 * Stand-in for the maker's ad SDK configuration (an ad service: not rebuilt). No ad network is
 * configured, so the splash ad and the map approval number are off.
 */
package com.yingyongduoduo.ad.config;

import android.content.Context;

public class AppConfig {

    public static void init(Context context, String channel) {
    }

    public static boolean isShowKP() {
        return false;
    }

    public static boolean isShowMapNO() {
        return false;
    }
}
