/*
 * Stand-in for the Cocos2d-x engine's bridge into the game's JavaScript (the engine is not rebuilt
 * here): each script is logged and kept, so that the start and tests can show what the game's
 * JavaScript received.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", "evalString " + value);
        scripts.add(value);
        return 0;
    }

    public static List<String> getScripts() {
        return scripts;
    }
}
