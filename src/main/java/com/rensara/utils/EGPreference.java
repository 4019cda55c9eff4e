package com.rensara.utils;

import android.content.Context;

import com.rensara.sdk.mgr.EGPayMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The SDK's SharedPreferences: the config that the EG server sends at init, and caches such as
 * "save_order".
 */
public class EGPreference {

    private static final String CFG_PREF = "eg_cfg";

    public static void saveByPref(Context context, String key, String value, String prefName) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getStrByPref(Context context, String key, String defValue, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void removeKeyByPref(Context context, String prefName, String key) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * Keeps each entry of the config, such as {"thirdpay":"no","rolelevel":"0"}.
     */
    public static void saveCfg(Context context, JSONObject cfg) throws JSONException {
        Iterator<String> keys = cfg.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            saveByPref(context, key, cfg.getString(key), CFG_PREF);
        }
    }

    public static String getCfgParams(Context context, String key, String defValue) {
        return getStrByPref(context, key, defValue, CFG_PREF);
    }

    /**
     * The third-party pay switch: "only", "yes" or "no" (until the config says otherwise).
     */
    public static String getCfgThirdPay(Context context) {
        return getCfgParams(context, "thirdpay", EGPayMgr.THIRDPAY_GP_NO);
    }
}
