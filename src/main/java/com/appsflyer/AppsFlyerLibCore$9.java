package com.appsflyer;

import android.content.Context;

import com.appsflyer.internal.aa;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLibCore$9 implements aa.a {
    private Map ǃ;
    private WeakReference ι;

    AppsFlyerLibCore$9(Map map, WeakReference
            weakReference) {
        ι = weakReference;
        ǃ = map;
    }

    @Override
    public final void ɩ(Map<String, String> map) {
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String obj = it.next();
            // Incoming values replace any entry already held under the same key in the captured
            // map.
            ǃ.put(obj, map.get(obj));
        }
        // Saves only after the merge, so the stored JSON includes the new entries.
        ǃ(ǃ);
        AppsFlyerLibCore.access$5100(ǃ);
    }

    @Override
    public final void ı(String str) {
        // With no listener set, a failure neither stores the map nor logs anything.
        if (AppsFlyerLibCore.г != null) {
            // Stores the captured map unchanged; the failure message is not added to it.
            ǃ(ǃ);
            AFLogger.afDebugLog("Calling onAttributionFailure with:\n" + str);
            AppsFlyerLibCore.г.onAttributionFailure(str);
        }
    }

    // Stores the attribution data as JSON while the context is still alive
    private void ǃ(Map<String, String> map) {
        if (ι.get() != null) {
            AppsFlyerLibCore.access$5000((Context) ι.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
