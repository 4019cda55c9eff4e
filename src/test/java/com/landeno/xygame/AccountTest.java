/*
 * Drives XYGame's account flows through its static entry points against the EG server that
 * GameTestBase starts. It checks what reaches the game as scripts on the JavaScript bridge, and
 * also as toasts, dialogs and log lines. Each test launches the activity first. Tests that need a
 * session log in through GameTestBase.login, which waits for the success callback for uid 10001.
 * Reading a script by its index works because the base class empties the script list before every
 * test.
 */
package com.landeno.xygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.RUtils;

import egserver.EGServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends GameTestBase {
    @Test
    public void loginSendsTheAccountAndChannelToTheGame() throws Exception {
        launch();
        login();
        String script = Cocos2dxJavascriptJavaBridge.getScripts().get(0);
        // The first script is the login callback. Its JSON ends with both bind flags at 0 and an
        // empty bind list, and the channel 106 follows as a separate argument.
        assertTrue(script.endsWith("\"isBindAccount\":\"0\",\"isBindEmail\":\"0\",\"bindTypeList\":\"\"}','106');"));
        assertTrue(script.contains(EGSDKImpl.getInstance().mUserInfo.cp_token));
    }

    @Test
    public void loginWithoutTheServerFailsSilently() throws Exception {
        launch();
        // Stopping the server before login makes the request fail. The test waits for a log line
        // instead of a script, because a failed login sends nothing to the game and leaves
        // mUserInfo unset.
        server.stop();
        XYGame.login();
        await(() -> logged("login failed --> login callback end"));
        assertTrue(Cocos2dxJavascriptJavaBridge.getScripts().isEmpty());
        assertNull(EGSDKImpl.getInstance().mUserInfo);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        launch();
        login();
        XYGame.logout();
        await(() -> scriptSent("Global.proxyManager.logoutCallback(3);"));
        assertNull(EGSDKImpl.getInstance().mUserInfo);
    }

    @Test
    public void switchAccountLogsOutAndInAgain() throws Exception {
        launch();
        login();
        // Emptying the list here makes index 0 below the first script of the switch, which proves
        // that the logout callback comes before the new login callback.
        Cocos2dxJavascriptJavaBridge.getScripts().clear();
        XYGame.switchAccount();
        await(() -> scriptSent(LOGGED_IN));
        assertEquals("Global.proxyManager.logoutCallback(3);", Cocos2dxJavascriptJavaBridge.getScripts().get(0));
    }

    @Test
    public void userCenterShowsTheAccountOrAsksForLogin() throws Exception {
        launch();
        XYGame.openUCenter();
        // Without a session the user center answers with a toast and no account dialog.
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        login();
        XYGame.bindAccount("facebook");
        await(() -> scriptSent("Global.proxyManager.bindCallback(0,"));
        XYGame.openUCenter();
        assertEquals("UID: 10001\nBound: facebook", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bindAccountBindsTheLoggedInAccount() throws Exception {
        launch();
        login();
        XYGame.bindAccount("facebook");
        await(() -> scriptSent("Global.proxyManager.bindCallback(0,'{\"uid\":\"10001\""));
        XYGame.bindAccount("email");
        await(() -> scriptSent("Global.proxyManager.bindCallback(4,'{\"uid\":\"10001\""));
        // The scripts so far are the login callback, the facebook bind and the email bind. The
        // third carries both bindings, with bindTypeList in the order they were bound.
        String script = Cocos2dxJavascriptJavaBridge.getScripts().get(2);
        assertTrue(script.endsWith("\"isBindAccount\":\"1\",\"isBindEmail\":\"1\",\"bindTypeList\":\"facebook,email\"}');"));
    }

    @Test
    public void bindAccountFailsBeforeLoginAndWhenTheServerRefuses() throws Exception {
        launch();
        XYGame.bindAccount("facebook");
        // This is checked without await because, before login, the bind fails with code 2 within
        // the call itself.
        assertTrue(logged("XYSDKProxy onBindResult code [0]:2"));
        login();
        server.stop();
        // A fresh server instance at the same URL replaces the one that issued the login. The log
        // is cleared because the pre-login failure already wrote the same message, which would
        // otherwise satisfy the await at once.
        server = EGServer.start(RUtils.getString(RuntimeEnvironment.getApplication(), "eg_server_url"));
        ShadowLog.clear();
        XYGame.bindAccount("facebook");
        await(() -> logged("XYSDKProxy onBindResult code [0]:2"));
        assertFalse(scriptSent("Global.proxyManager.bindCallback"));
    }
}
