package com.rensara.utils;

import android.content.Context;

/**
 * The message shown for a code from the EG server; -1 is a request that failed before an answer.
 */
public class StateCodeUtil {

    public static final int CODE_NET_FAILED = -1;
    public static final int CODE_TOKEN_INVALID = 1001;
    public static final int CODE_EGPOINT_NOT_ENOUGH = 1002;
    public static final int CODE_VERIFY_REFUSED = 1003;

    public static String getStringByCode(Context context, int code) {
        switch (code) {
            case CODE_NET_FAILED:
                return RUtils.getString(context, "eg_code_net_failed");
            case CODE_TOKEN_INVALID:
                return RUtils.getString(context, "eg_code_token_invalid");
            case CODE_EGPOINT_NOT_ENOUGH:
                return RUtils.getString(context, "eg_code_egpoint_not_enough");
            default:
                return RUtils.getString(context, "eg_code_unknown");
        }
    }
}
