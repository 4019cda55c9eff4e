package com.rensara.sdk.api;

import android.app.Activity;

/**
 * What EGSDK.init was given, and the session: read by EGSDK, the pay and the network managers.
 */
public class EGSDKImpl {

    private static EGSDKImpl mInstance;

    public Activity mActivity;
    public String mAppId;
    public String mChannelId;

    /**
     * The logged-in account, or null.
     */
    public EGSDK.UserInfo mUserInfo;

    public static EGSDKImpl getInstance() {
        if (mInstance == null) {
            mInstance = new EGSDKImpl();
        }
        return mInstance;
    }

    public Activity getContext() {
        return mActivity;
    }
}
