/*
 * Stand-in for the maker's ad SDK helper (an ad service: not rebuilt). The SDK's configuration
 * carries the map's approval number; this build has none.
 */
package com.yingyongduoduo.ad.utils;

import android.content.Context;

public class MapUtil {

    public static String getMapNo(Context context) {
        return "";
    }
}
