/*
 * Gives every Robolectric test a running EG server at the URL in the app's eg_server_url string.
 * It also resets the singleton state that outlives a test: the SDK's user info, the scripts sent
 * over the JavaScript bridge and the recorded AppsFlyer events. Subclasses launch XYGame, act
 * through its static methods, and then wait with await. That helper pumps the main looper so
 * callbacks posted from other threads run, and scriptSent and logged serve as its conditions.
 */
package com.landeno.xygame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.RUtils;

import egserver.EGServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** Starts the EG server stand-in where the app's setting points, and launches XYGame as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected EGServer server;

    @Before
    public void startServer() throws Exception {
        server = EGServer.start(RUtils.getString(RuntimeEnvironment.getApplication(), "eg_server_url"));
        EGSDKImpl.getInstance().mUserInfo = null;
        Cocos2dxJavascriptJavaBridge.getScripts().clear();
        AppsFlyerLib.getInstance().getEvents().clear();
    }

    @After
    public void stopServer() {
        // Runs whatever is still queued on the main looper before the server stops.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * This is the prefix of a successful login callback with code 0 and uid 10001. The token that
     * follows is not fixed here, so scriptSent matches by prefix.
     */
    protected static final String LOGGED_IN = "Global.proxyManager.loginCallback(0,'{\"uid\":\"10001\",\"token\":\"";

    protected static void login() throws InterruptedException {
        XYGame.login();
        await(() -> scriptSent(LOGGED_IN));
    }

    protected static XYGame launch() {
        return Robolectric.buildActivity(XYGame.class).setup().get();
    }

    /** Runs the main looper until done holds, waiting for other threads' work for at most 10 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each idle, so a condition that is already true returns
        // at once without pumping the looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    protected static boolean scriptSent(String script) {
        // Passes if any script sent so far starts with the given text, so a script sent earlier in
        // the test also counts.
        return Cocos2dxJavascriptJavaBridge.getScripts().stream().anyMatch(s -> s.startsWith(script));
    }

    protected static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(message));
    }
}
