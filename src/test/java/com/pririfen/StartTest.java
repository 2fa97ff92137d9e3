/*
 * Launches GameActivity and checks what startup leaves behind: a UnityPlayer that is the first
 * content view and whose currentActivity is this activity, the keep-screen-on window flag, and the
 * login, Facebook and MyCardPay managers.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheGameAndRunsThePermissionFlow() {
        GameActivity activity = Game.start().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNotNull(GameActivity.login_manager);
        assertNotNull(GameActivity.fb_manager);
        assertNotNull(GameActivity.MyCardPay);

        // The permission flow ends with an onRequestPermissionFinished log under tag cxx. It is
        // absent right after start and appears exactly once after Game.idle(2000).
        assertEquals(0, ShadowLog.getLogsForTag("cxx").stream()
                .filter(l -> l.msg.equals("onRequestPermissionFinished")).count());
        Game.idle(2000);
        assertEquals(1, ShadowLog.getLogsForTag("cxx").stream()
                .filter(l -> l.msg.equals("onRequestPermissionFinished")).count());
    }
}
