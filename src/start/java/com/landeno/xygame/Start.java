package com.landeno.xygame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.rensara.utils.RUtils;

import egserver.EGServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

/**
 * The start, not a test: under Robolectric (the Android host) it starts the EG server stand-in
 * where the app's setting points and launches XYGame with external storage, as a device has it
 * (with -Dobb=FILE, FILE is then copied to where the store puts the expansion file), then plays the
 * game's JavaScript side. Each line of the file given as -Dcalls=FILE, "method [argument]", calls
 * XYGame's static method of that name as jsb reflection would; the main looper then runs until the
 * work settles, and the return value, each script that the engine received, each AppsFlyer event,
 * and each toast and dialog shown are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private int scripts;
    private int toasts;
    private int events;
    private int dialogs;

    @Test
    public void start() throws Exception {
        EGServer server = EGServer.start(RUtils.getString(RuntimeEnvironment.getApplication(), "eg_server_url"));
        ShadowEnvironment.addExternalDir("sdcard");
        XYGame game = Robolectric.buildActivity(XYGame.class).setup().get();
        if (System.getProperty("obb") != null) {
            Path obb = Paths.get(game.getObbFilePath());
            Files.createDirectories(obb.getParent());
            Files.copy(Paths.get(System.getProperty("obb")), obb, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("  expansion file: " + obb);
        }
        settleAndPrint();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split(" ", 2);
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            for (Method method : XYGame.class.getMethods()) {
                if (method.getName().equals(call[0]) && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == call.length - 1) {
                    Object[] args = call.length == 1 ? new Object[0] : new Object[]{
                            method.getParameterTypes()[0] == int.class ? Integer.valueOf(call[1]) : call[1]};
                    Object result = method.invoke(null, args);
                    System.out.println("> " + line.trim() + (method.getReturnType() == void.class ? "" : "  returns " + result));
                }
            }
            settleAndPrint();
        }
        server.stop();
    }

    private void settleAndPrint() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> sent = Cocos2dxJavascriptJavaBridge.getScripts();
        for (; scripts < sent.size(); scripts++) {
            System.out.println("  script: " + sent.get(scripts));
        }
        List<String> tracked = AppsFlyerLib.getInstance().getEvents();
        for (; events < tracked.size(); events++) {
            System.out.println("  AppsFlyer event: " + tracked.get(events));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            if (shown.get(dialogs) instanceof AlertDialog) {
                AlertDialog dialog = (AlertDialog) shown.get(dialogs);
                ShadowAlertDialog shadow = shadowOf(dialog);
                System.out.println("  dialog: " + shadow.getTitle() + " | " + shadow.getMessage()
                        + (dialog.getListView() == null ? "" : " | " + Arrays.toString(shadow.getItems())));
            }
        }
    }
}
