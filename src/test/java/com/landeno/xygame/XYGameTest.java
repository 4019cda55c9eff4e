/*
 * Launches XYGame under Robolectric and checks its static API for native code. That covers SDK and
 * GL view setup on create, the restart after a storage permission grant, the keepScreenOn bridge
 * command, device and network queries, extraction of the expansion (OBB) file into cache-assets,
 * and the mapping of game event strings to AppsFlyer and Facebook events. Launch sets
 * XYGame.instance, so each test launches before using the static calls. The OBB test writes real
 * files and removes the folders it created in a finally block.
 */
package com.landeno.xygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.rensara.sdk.api.EGSDKImpl;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class XYGameTest extends GameTestBase {

    @Test
    public void launchInitialisesTheSdkAndShowsTheGlView() {
        XYGame game = launch();
        // Launch sets the static instance and hands the activity to the SDK as its context, with
        // app ID 2011 and channel 106. The content view's first child is the Cocos2d-x GL surface.
        assertSame(game, XYGame.instance);
        assertTrue(XYSDKProxy.getInstance().isInit());
        assertSame(game, EGSDKImpl.getInstance().getContext());
        assertEquals("2011", EGSDKImpl.getInstance().mAppId);
        assertEquals("106", EGSDKImpl.getInstance().mChannelId);
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        FrameLayout content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
    }

    @Test
    public void grantedStoragePermissionRestartsTheGame() {
        XYGame game = launch();
        // Granting read storage for request code 1 makes the activity finish and start a new
        // XYGame.
        game.onRequestPermissionsResult(1, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(game.isFinishing());
        assertEquals(XYGame.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() {
        XYGame game = launch();
        XYGame.cppBridgeCall("{\"name\":\"keepScreenOn\",\"keep\":true}");
        assertTrue(keepsScreenOn(game));
        // Neither malformed JSON nor a message without a name changes the flag. It stays set until
        // a keepScreenOn command arrives with keep false.
        XYGame.cppBridgeCall("not json");
        XYGame.cppBridgeCall("{\"keep\":false}");
        assertTrue(keepsScreenOn(game));
        XYGame.cppBridgeCall("{\"name\":\"keepScreenOn\",\"keep\":false}");
        assertFalse(keepsScreenOn(game));
    }

    private static boolean keepsScreenOn(XYGame game) {
        return (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void deviceQueriesAnswerFromTheDeviceAndManifest() {
        launch();
        assertEquals("platform=android&package_name=com.landeno.xygame&system_version=" + Build.VERSION.RELEASE,
                XYGame.getDeviceParams(0).split("&device_model")[0]);
        assertEquals("android", XYGame.getDeviceParams(1));
        assertEquals("com.landeno.xygame", XYGame.getDeviceParams(2));
        assertEquals("1.0.12", XYGame.getDeviceParams(3));
        assertEquals("106", XYGame.getDeviceParams(4));
        assertTrue(XYGame.getDeviceParams(5).matches("[01]"));
        assertTrue(Long.parseLong(XYGame.getDeviceParams(6)) <= Long.parseLong(XYGame.getDeviceParams(7)));
        assertEquals("a|" + Build.MODEL + "|" + Build.VERSION.RELEASE, XYGame.getDeviceInfo());
        assertEquals("10000", XYGame.getDeviceID());
        assertEquals(Locale.getDefault().getLanguage(), XYGame.getLocalLanguage());
        assertEquals(12, XYGame.getVersionCode());
    }

    @Test
    public void networkStatusTellsNoneWifiAndMobile() {
        XYGame game = launch();
        ConnectivityManager manager = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network decides the code: none gives 0, Wi-Fi gives 1 and mobile gives 2.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(0, XYGame.getNetworkStatus());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, XYGame.getNetworkStatus());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, XYGame.getNetworkStatus());
    }

    @Test
    public void unzipObbFileExtractsTheExpansionFileOverEarlierFilesAndRefusesWhatItCannot() throws Exception {
        // Gives the device external storage before launch.
        ShadowEnvironment.addExternalDir("sdcard");
        XYGame game = launch();
        File target = new File("/data/data/com.landeno.xygame/files/cache-assets");
        // The topmost missing ancestor of the target is recorded before anything is unzipped, so
        // the finally block removes the tree that the test made.
        File written = firstMissing(target);
        try {
            // With no expansion file yet, the call returns 0.
            assertEquals(0, XYGame.unzipObbFile());
            writeObb(game, "../escaped.txt");
            // An entry that climbs out with ../ is refused with 0 and writes nothing beside the
            // target folder.
            assertEquals(0, XYGame.unzipObbFile());
            assertFalse(new File(target.getParentFile(), "escaped.txt").exists());
            writeObb(game, "data/level1.json");
            assertEquals(1, XYGame.unzipObbFile());
            // An earlier partial copy gets replaced. A second unzip still returns 1, and the file
            // holds the zipped content again.
            Files.write(new File(target, "data/level1.json").toPath(), "partial".getBytes());
            assertEquals(1, XYGame.unzipObbFile());
            assertEquals("content of data/level1.json", new String(Files.readAllBytes(new File(target, "data/level1.json").toPath())));
        } finally {
            delete(written);
        }
    }

    /**
     * Replaces the expansion file with a zip holding one entry whose content is "content of " plus
     * the entry name. Closing the stream writes the zip directory before the game reads the file.
     */
    private static void writeObb(XYGame game, String entry) throws Exception {
        new File(game.getObbFilePath()).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(game.getObbFilePath()))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(("content of " + entry).getBytes());
        }
    }

    private static File firstMissing(File dir) {
        // Climbs while the parent is absent. For example, with only /data/data present it returns
        // /data/data/com.landeno.xygame.
        while (!dir.getParentFile().exists()) {
            dir = dir.getParentFile();
        }
        return dir;
    }

    private static void delete(File dir) throws Exception {
        if (dir.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
                // Files.walk yields each folder before its contents. Reverse order puts children
                // first, so every folder is already empty when it is deleted.
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    public void logEventSendsTheAppsFlyerAndFacebookEventsThatXYGameNames() {
        launch();
        // Debug logging of app events makes the Facebook SDK log each event it creates, which is
        // how the test reads those events back.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // Purchase with an amount and a currency gives af_purchase and a Facebook purchase.
        // Stage|8 gives AppsFlyer Stage2-3 only, Lv20 and Createrole go to both (the latter
        // lowercased), and Unknown or a Purchase without currency give no event.
        XYGame.logEvent("Purchase|4.99|EUR");
        XYGame.logEvent("Stage|8");
        XYGame.logEvent("Lv20");
        XYGame.logEvent("Createrole");
        XYGame.logEvent("Unknown");
        XYGame.logEvent("Purchase|4.99");
        // fightCampaign(3) gives AppsFlyer Stage1-3 only. loggerLevel(7) gives only a Facebook
        // level 7 event, and logFreeEvent(D2) gives only a Facebook D2 event.
        XYGame.fightCampaign("3");
        XYGame.loggerLevel(7);
        XYGame.logFreeEvent("D2");
        // Each AppsFlyer entry is the event name followed by its value map, or null when there are
        // no values.
        assertEquals(Arrays.asList("af_purchase {af_currency=EUR, af_revenue=4.99}", "Stage2-3 null", "Lv20 null",
                "createrole null", "Stage1-3 null"), AppsFlyerLib.getInstance().getEvents());
        List<String> facebook = ShadowLog.getLogs().stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Created app event")).collect(Collectors.toList());
        assertEquals(5, facebook.size());
        assertTrue(facebook.get(0).contains("\"_valueToSum\":4.99") && facebook.get(0).contains("\"fb_currency\":\"EUR\""));
        assertTrue(facebook.get(1).contains("\"fb_level\":\"20\""));
        assertTrue(facebook.get(2).contains("\"_eventName\":\"createrole\""));
        assertTrue(facebook.get(3).contains("\"fb_level\":\"7\""));
        assertTrue(facebook.get(4).contains("\"_eventName\":\"D2\""));
    }
}
