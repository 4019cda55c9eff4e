/*
 * Stand-in for the AppsFlyer library's deep-link lookup (an ad attribution service, not rebuilt
 * here): only the callback interface that AppsFlyerLibCore$9 implements.
 */
package com.appsflyer.internal;

import java.util.Map;

public final class aa {
    public interface a {
        void ɩ(Map<String, String> map);

        void ı(String str);
    }
}
