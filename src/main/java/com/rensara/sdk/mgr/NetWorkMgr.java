package com.rensara.sdk.mgr;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The EG server's client. Each call posts a form to the address in the string eg_server_url and
 * reads back {"code":..,"result":..}; code 0 is success. The asynchronous calls run on a
 * thread of their own and report from it.
 */
public class NetWorkMgr {

    private static final String TAG = "NetWorkMgr";

    private static NetWorkMgr mInstance;

    public static NetWorkMgr getInstance() {
        if (mInstance == null) {
            mInstance = new NetWorkMgr();
        }
        return mInstance;
    }

    public interface EGNetCallBack {
        void onResult(int code, NetworkResult rs);
    }

    public static class NetworkResult {
        public String result;
    }

    /**
     * The SDK config: {"thirdpay":..,"rolelevel":..}.
     */
    public void initConfig(EGNetCallBack callBack) {
        requestAsync("/init", new HashMap<String, String>(), callBack);
    }

    /**
     * The device's guest account: {"uid":..,"token":..,"is_account_bound":..,...}.
     */
    public void guestLogin(String deviceId, EGNetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        requestAsync("/login", params, callBack);
    }

    /**
     * Binds the account of token to type; the answer is the updated account.
     */
    public void bind(String token, String type, EGNetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("type", type);
        requestAsync("/bind", params, callBack);
    }

    /**
     * An order for the current pay info (EGPayMgr.mPayInfo) in payMode; rs.result is its order id.
     */
    public void doGetPurchaseOrderId(String payMode, EGNetCallBack callBack) {
        Map<String, String> params = new HashMap<>(EGPayMgr.getInstance().mPayInfo);
        params.put("token", EGSDKImpl.getInstance().mUserInfo == null ? "" : EGSDKImpl.getInstance().mUserInfo.cp_token);
        params.put("pay_mode", payMode);
        requestAsync("/order", params, callBack);
    }

    /**
     * Has the EG server verify a Google Play purchase for orderId ("0" when none is cached, then
     * with the role data); true when the server accepts it. Runs on the calling thread.
     */
    public boolean handleGGPayByServer(Purchase purchase, Map<String, String> roleMessage, String orderId, Activity activity) {
        Map<String, String> params = new HashMap<>();
        if (roleMessage != null) {
            params.putAll(roleMessage);
        }
        params.put("order_id", orderId);
        params.put("purchase_data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        params.put("purchase_token", purchase.getPurchaseToken());
        params.put("sku", purchase.getSku());
        return request("/verify", params, new NetworkResult()) == 0;
    }

    private void requestAsync(final String path, final Map<String, String> params, final EGNetCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkResult rs = new NetworkResult();
                int code = request(path, params, rs);
                callBack.onResult(code, rs);
            }
        }).start();
    }

    private int request(String path, Map<String, String> params, NetworkResult rs) {
        EGSDKImpl impl = EGSDKImpl.getInstance();
        params.put("app_id", impl.mAppId);
        params.put("channel_id", impl.mChannelId);
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            URL url = new URL(RUtils.getString(impl.getContext(), "eg_server_url") + path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
            }
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            rs.result = answer.optString("result");
            return answer.getInt("code");
        } catch (Exception e) {
            EGUtil.log(TAG, path + " failed: " + e);
            return StateCodeUtil.CODE_NET_FAILED;
        }
    }
}
