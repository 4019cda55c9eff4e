/*
 * Merges newly received attribution fields into the map given at construction, saves the merged
 * map as JSON under "deeplinkAttribution", then passes it to AppsFlyerLibCore.access$5100. On
 * failure it saves the map unchanged and forwards the message to onAttributionFailure of
 * AppsFlyerLibCore.г.
 */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.internal.aa;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLibCore$9 implements aa.a {
    private Map<String, String> attributionData;
    /**
     * Held weakly so the callback does not keep the Context alive; saving is skipped once it is
     * collected.
     */
    private WeakReference<Context> contextRef;

    AppsFlyerLibCore$9(Map<String, String> map, WeakReference<Context>
            weakReference) {
        contextRef = weakReference;
        attributionData = map;
    }

    @Override
    public final void ɩ(Map<String, String> map) {
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            // Incoming values overwrite existing entries with the same key.
            attributionData.put(key, map.get(key));
        }
        saveAttribution(attributionData);
        AppsFlyerLibCore.access$5100(attributionData);
    }

    @Override
    public final void ı(String str) {
        // When г is null, the failure path neither saves nor logs.
        if (AppsFlyerLibCore.г != null) {
            saveAttribution(attributionData);
            AFLogger.afDebugLog("Calling onAttributionFailure with:\n" + str);
            AppsFlyerLibCore.г.onAttributionFailure(str);
        }
    }

    // Stores the attribution data as JSON while the context is still alive
    private void saveAttribution(Map<String, String> map) {
        if (contextRef.get() != null) {
            AppsFlyerLibCore.access$5000(contextRef.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
