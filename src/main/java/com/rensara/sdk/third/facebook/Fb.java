/*
 * Wraps one Facebook AppEventsLogger that logs purchases, levels reached, completed tutorials and
 * named events.
 */
package com.rensara.sdk.third.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook app events; EGSDK.init initialises it with the game's activity.
 */
public class Fb {

    private static Fb mInstance;

    /**
     * Stays null until init runs, so init must come before any logging call.
     */
    private AppEventsLogger mLogger;

    public static Fb getInstance() {
        if (mInstance == null) {
            mInstance = new Fb();
        }
        return mInstance;
    }

    @SuppressWarnings("deprecation")
    public void init(Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        mLogger = AppEventsLogger.newLogger(activity);
    }

    public void logPurchase(double money, String currency) {
        // Currency.getInstance throws for a code that isn't an ISO 4217 code, such as "usd" in
        // lower case.
        mLogger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance(currency));
    }

    public void loggerLevel(int level) {
        Bundle params = new Bundle();
        // The level is sent as text under the standard level parameter, so 12 becomes "12".
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, String.valueOf(level));
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    public void loggerTutorial() {
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }

    public void logEvent(String event) {
        mLogger.logEvent(event);
    }
}
