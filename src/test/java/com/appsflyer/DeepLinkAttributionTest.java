/*
 * Checks AppsFlyerLibCore$9, built from a captured attribution map and a weak reference to the
 * context. After ɩ, the found values should be merged over the captured map, stored as JSON under
 * deeplinkAttribution in the library's preferences, and passed to the listener set in
 * AppsFlyerLibCore.г. After ı, the captured map should be stored and the message passed on, but
 * only when a listener is set. The listener writes each call into heard as text.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Takes the AppsFlyer library's part: it creates AppsFlyerLibCore$9 and calls it back. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkAttributionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences stored = context.getSharedPreferences(AppsFlyerLibCore.PREFERENCES, Context.MODE_PRIVATE);
    private final List<String> heard = new ArrayList<>();
    private final AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
        @Override
        public void onAppOpenAttribution(Map<String, String> data) {
            heard.add("open " + data);
        }

        @Override
        public void onAttributionFailure(String message) {
            heard.add("failure " + message);
        }
    };

    private AppsFlyerLibCore$9 callback() {
        Map<String, String> captured = new HashMap<>();
        // The captured "old" value lets the tests tell captured data from found data.
        captured.put("link", "old");
        return new AppsFlyerLibCore$9(captured, new WeakReference<>(context));
    }

    @After
    public void removeListener() {
        // The listener slot is static, so it is cleared after each test to keep one test's
        // listener from reaching the next.
        AppsFlyerLibCore.г = null;
    }

    @Test
    public void attributionIsMergedStoredAndHandedToTheListener() throws Exception {
        AppsFlyerLibCore.г = listener;
        Map<String, String> found = new HashMap<>();
        found.put("link", "new");
        found.put("campaign", "spring");
        callback().ɩ(found);
        JSONObject saved = new JSONObject(stored.getString("deeplinkAttribution", null));
        // Two keys, not three, because the found "link" replaces the captured one: "old" becomes
        // "new".
        assertEquals(2, saved.length());
        assertEquals("new", saved.getString("link"));
        assertEquals("spring", saved.getString("campaign"));
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).startsWith("open ") && heard.get(0).contains("campaign=spring") && heard.get(0).contains("link=new"));
    }

    @Test
    public void failureStoresTheCapturedMapAndTellsTheListenerOnlyWhenOneIsSet() {
        callback().ı("timeout");
        // With no listener set, nothing is stored.
        assertNull(stored.getString("deeplinkAttribution", null));
        AppsFlyerLibCore.г = listener;
        callback().ı("timeout");
        assertEquals("{\"link\":\"old\"}", stored.getString("deeplinkAttribution", null));
        assertEquals("[failure timeout]", heard.toString());
    }
}
