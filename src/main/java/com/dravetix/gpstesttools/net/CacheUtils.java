/*
 * Stores backend results through SpUtils under fixed keys. The config map is one JSON string, the
 * LoginVO is JSON, and the user name, password and visitor flag are separate values. Readers
 * decode on every call, so they see the latest write. Each reader turns a missing value into a
 * default: a null config or token, false for pay and VIP, 0 free time and empty credentials.
 */
package com.dravetix.gpstesttools.net;

import android.text.TextUtils;

import com.dravetix.gpstesttools.net.common.dto.RegisterUserDto;
import com.dravetix.gpstesttools.net.common.vo.LoginVO;
import com.dravetix.gpstesttools.util.PublicUtil;
import com.dravetix.gpstesttools.util.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * What the backend told the app, kept in SpUtils: the configs, the login data and the credentials.
 */
public class CacheUtils {

    private static final String KEY_CONFIGS = "CONFIGS";
    private static final String KEY_LOGIN_DATA = "LOGIN_DATA";
    private static final String KEY_USER_NAME = "USER_NAME";
    private static final String KEY_PASSWORD = "PASSWORD";
    private static final String KEY_IS_VISITOR = "IS_VISITOR";
    private static final Gson gson = new Gson();

    public static void setConfigs(Map<String, String> configs) {
        // Replaces the whole map; keys missing from a newer map are gone.
        SpUtils.put(KEY_CONFIGS, gson.toJson(configs));
    }

    private static String getConfig(String key) {
        String json = (String) SpUtils.get(KEY_CONFIGS, "");
        // Empty means setConfigs was never called, and every config then reads as null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The map is parsed again on every lookup.
        Map<String, String> configs = gson.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        return configs.get(key);
    }

    /**
     * Whether the usage-time trial applies, as the configs say.
     */
    public static boolean isNeedPay() {
        // The comparison is case-insensitive and accepts null: "TRUE" turns the trial on, while a
        // missing key or any other text leaves it off.
        return "true".equalsIgnoreCase(getConfig("is_need_pay"));
    }

    /**
     * Free use time in seconds from the configs; 0 when they give none.
     */
    public static long getFreeTime() {
        try {
            // A missing key passes null, and Long.parseLong(null) also throws
            // NumberFormatException, so that too yields 0.
            return Long.parseLong(getConfig("free_time"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setLoginData(LoginVO loginVO) {
        // Null is stored as an empty string, which getLoginData reads back as null, so isVIP
        // becomes false and getToken returns null.
        SpUtils.put(KEY_LOGIN_DATA, loginVO == null ? "" : gson.toJson(loginVO));
    }

    private static LoginVO getLoginData() {
        String json = (String) SpUtils.get(KEY_LOGIN_DATA, "");
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, LoginVO.class);
    }

    public static boolean isVIP() {
        LoginVO loginVO = getLoginData();
        return loginVO != null && loginVO.isVip();
    }

    public static String getToken() {
        LoginVO loginVO = getLoginData();
        return loginVO == null ? null : loginVO.getToken();
    }

    public static RegisterUserDto getUserPassword() {
        // Never null: without stored credentials both fields are empty strings.
        return new RegisterUserDto(PublicUtil.getAppPackage(),
                (String) SpUtils.get(KEY_USER_NAME, ""), (String) SpUtils.get(KEY_PASSWORD, ""));
    }

    public static void setUserNamePassword(String userName, String password, boolean isVisitor) {
        SpUtils.put(KEY_USER_NAME, userName);
        SpUtils.put(KEY_PASSWORD, password);
        SpUtils.put(KEY_IS_VISITOR, isVisitor);
    }

    /**
     * Forgets the login data and the credentials, so the next launch signs in nobody.
     */
    public static void exitLogin() {
        // After this, CommonInterceptor finds no token and stops adding the header.
        setLoginData(null);
        setUserNamePassword("", "", false);
    }
}
