package com.landeno.xygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.FrameLayout;

import com.rensara.sdk.api.EGSDKImpl;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

public class XYGameTest extends GameTestBase {

    @Test
    public void launchInitialisesTheSdkAndShowsTheGlView() {
        XYGame game = launch();
        assertSame(game, XYGame.instance);
        assertTrue(XYSDKProxy.getInstance().isInit());
        assertSame(game, EGSDKImpl.getInstance().getContext());
        assertEquals("2011", EGSDKImpl.getInstance().mAppId);
        assertEquals("106", EGSDKImpl.getInstance().mChannelId);
        FrameLayout content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
    }

    @Test
    public void grantedStoragePermissionRestartsTheGame() {
        XYGame game = launch();
        game.onRequestPermissionsResult(1, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(game.isFinishing());
        assertEquals(XYGame.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
