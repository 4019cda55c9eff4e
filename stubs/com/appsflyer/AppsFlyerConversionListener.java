/*
 * Stand-in for the AppsFlyer library's listener (an ad attribution service, not rebuilt here):
 * only the calls that AppsFlyerLibCore$9 reaches.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
