package com.rensara.sdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.provider.Settings;

import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Map;

public class EGSDK {

    private static final String TAG = "EGSDK";
    private static final String KEY_SESSION = "eg_session";

    private static EGSDK mInstance;

    private LoginCallback mLoginCallback;

    public static EGSDK getInstance() {
        if (mInstance == null) {
            mInstance = new EGSDK();
        }
        return mInstance;
    }

    /**
     * Login results: 0 logged in, 1 cancelled, 2 failed, 3 logged out. userInfo is never null.
     */
    public interface LoginCallback {
        void onLoginResult(int code, UserInfo userInfo);
    }

    /**
     * Pay results: 0 paid, 1 cancelled, 2 failed.
     */
    public interface PayCallback {
        void onPayResult(int code);
    }

    /**
     * Bind results: 0 bound, 4 email bound, 2 failed (userInfo null).
     */
    public interface BindindCallback {
        void onBindResult(int code, UserInfo userInfo);
    }

    /**
     * 0 when the subscriptions could be read, 2 otherwise.
     */
    public interface GoogleSubsCallback {
        void onGoogleSubsCallback(int code);
    }

    public static class UserInfo implements Serializable {
        public String cp_uid;
        public String cp_token;
        public boolean is_account_bound;
        public boolean is_email_bound;
        public String bound_type_list;
    }

    /**
     * Keeps the activity, app and channel, restores the session that onSaveInstanceState kept,
     * connects billing and starts the restore of unconsumed in-app purchases (before any role, only
     * those with a cached order id are completed) and fetches the SDK config (third-party pay
     * switch, role-level threshold) from the EG server.
     */
    public void init(final Activity activity, String appId, String channelId, Bundle savedInstanceState) {
        EGSDKImpl impl = EGSDKImpl.getInstance();
        impl.mActivity = activity;
        impl.mAppId = appId;
        impl.mChannelId = channelId;
        if (savedInstanceState != null) {
            impl.mUserInfo = (UserInfo) savedInstanceState.getSerializable(KEY_SESSION);
        }
        Fb.getInstance().init(activity);
        GGPay.getInstance().initializeAndConncection(activity, "inapp");
        NetWorkMgr.getInstance().initConfig(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult rs) {
                EGUtil.log(TAG, "init config: " + code + " " + rs.result);
                if (code == 0) {
                    try {
                        EGPreference.saveCfg(activity, new JSONObject(rs.result));
                    } catch (JSONException e) {
                        EGUtil.log(TAG, "bad config: " + e);
                    }
                }
            }
        });
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        mLoginCallback = loginCallback;
    }

    private void notifyLogin(int code, UserInfo userInfo) {
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(code, userInfo);
        }
    }

    /**
     * Guest login: the EG server keeps one account for this device.
     */
    public void login() {
        Activity activity = EGSDKImpl.getInstance().getContext();
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        NetWorkMgr.getInstance().guestLogin(deviceId, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult rs) {
                EGUtil.log(TAG, "login: " + code + " " + rs.result);
                UserInfo userInfo = userFrom(code, rs);
                if (userInfo == null) {
                    notifyLogin(2, new UserInfo());
                    return;
                }
                EGSDKImpl.getInstance().mUserInfo = userInfo;
                notifyLogin(0, userInfo);
            }
        });
    }

    public void switchAccount() {
        egLogout();
        login();
    }

    public void egLogout() {
        EGSDKImpl.getInstance().mUserInfo = null;
        notifyLogin(3, new UserInfo());
    }

    /**
     * A dialog with the logged-in account; before login, a toast that asks for it.
     */
    public void openUCenter() {
        final Activity activity = EGSDKImpl.getInstance().getContext();
        final UserInfo userInfo = EGSDKImpl.getInstance().mUserInfo;
        if (userInfo == null) {
            UiUtil.showToast(activity, RUtils.getString(activity, "eg_ucenter_login_first"));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(RUtils.getString(activity, "eg_ucenter_title"))
                        .setMessage(String.format(RUtils.getString(activity, "eg_ucenter_account"),
                                userInfo.cp_uid, userInfo.bound_type_list))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Keeps the role for payments (GGPay sends it with every verification) and starts the restore
     * of unconsumed in-app purchases again, now also those without a cached order id.
     */
    public void setRoleMessage(Map<String, String> roleMessage) {
        GGPay.getInstance().setRoleMessage(roleMessage);
        GGPay.getInstance().initializeAndConncection(EGSDKImpl.getInstance().getContext(), "inapp");
    }

    public void pay(Map<String, String> payInfo, PayCallback payCallback) {
        // preparePay reports a non-zero code itself.
        if (EGPayMgr.getInstance().preparePay(payInfo, payCallback) == 0) {
            EGPayMgr.getInstance().checkWhichPay(payInfo, payCallback);
        }
    }

    /**
     * Binds the logged-in account to type ("facebook", "email", ...).
     */
    public void bindingUser(final String type, final BindindCallback bindCallback) {
        UserInfo userInfo = EGSDKImpl.getInstance().mUserInfo;
        if (userInfo == null) {
            bindCallback.onBindResult(2, null);
            return;
        }
        NetWorkMgr.getInstance().bind(userInfo.cp_token, type, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult rs) {
                EGUtil.log(TAG, "bind: " + code + " " + rs.result);
                UserInfo bound = userFrom(code, rs);
                if (bound != null) {
                    EGSDKImpl.getInstance().mUserInfo = bound;
                }
                bindCallback.onBindResult(bound == null ? 2 : "email".equals(type) ? 4 : 0, bound);
            }
        });
    }

    /**
     * The account in a server answer, or null when the call failed.
     */
    private static UserInfo userFrom(int code, NetWorkMgr.NetworkResult rs) {
        if (code != 0) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(rs.result);
            UserInfo userInfo = new UserInfo();
            userInfo.cp_uid = o.getString("uid");
            userInfo.cp_token = o.getString("token");
            userInfo.is_account_bound = o.getBoolean("is_account_bound");
            userInfo.is_email_bound = o.getBoolean("is_email_bound");
            userInfo.bound_type_list = o.getString("bound_type_list");
            return userInfo;
        } catch (JSONException e) {
            EGUtil.log(TAG, "bad account answer: " + e);
            return null;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_SESSION, EGSDKImpl.getInstance().mUserInfo);
    }

    /**
     * Ends the billing connection.
     */
    public void destroy() {
        GGPay.getInstance().destroy();
    }

    public void onStart() {
        EGUtil.log(TAG, "onStart");
    }

    public void onStop() {
        EGUtil.log(TAG, "onStop");
    }

    public void onResume() {
        EGUtil.log(TAG, "onResume");
    }

    public void onPause() {
        EGUtil.log(TAG, "onPause");
    }
}
