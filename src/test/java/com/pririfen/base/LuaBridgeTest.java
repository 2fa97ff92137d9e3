/*
 * Checks the bridges from Java to the game's scripts, reading each outgoing message back from
 * Game.sent() as "object.method: json". LuaFunction sends numbered or named Lua calls and routes
 * incoming events to listeners, CSharpUtil sends static C# calls, and InitEntry hands the current
 * activity to the helper classes once. Clearing ShadowLog also empties Game.sent(), so each list
 * holds only the calls made after the clear.
 */
package com.pririfen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pririfen.Game;
import com.pririfen.GameActivity;
import com.pririfen.base.util.CSharpUtil;
import com.pririfen.base.util.InitEntry;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/** The bridges to the game's Lua and C# scripts. */
@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {
    private GameActivity activity;

    @Before
    public void start() {
        activity = Game.start().get();
        ShadowLog.clear();
    }

    @Test
    public void luaCallsReachTheMainObject() {
        // Args travel in the args field, and a call without args omits the key.
        LuaFunction.call(5, "hi");
        LuaFunction.call(6);
        LuaFunction.callGlobal("onPause", "bg");
        // The event callback id is stored, and call_lua_event then sends to that id.
        LuaFunction.set_lua_event_callback(3);
        LuaFunction.call_lua_event("ev");
        assertEquals(Arrays.asList(
                "global_main_object.JavaCallLuaFunction: {\"func_id\":5,\"args\":\"hi\"}",
                "global_main_object.JavaCallLuaFunction: {\"func_id\":6}",
                "global_main_object.JavaCallLuaGlobalFunction: {\"func_name\":\"onPause\",\"args\":\"bg\"}",
                "global_main_object.JavaCallLuaFunction: {\"func_id\":3,\"args\":\"ev\"}"), Game.sent());

        ShadowLog.clear();
        // Ids of zero or below, a blank or null global name and an event callback of 0 are all
        // dropped, so nothing is sent.
        LuaFunction.call(0, "x");
        LuaFunction.call(-1, "x");
        LuaFunction.callGlobal("", "x");
        LuaFunction.callGlobal(null);
        LuaFunction.set_lua_event_callback(0);
        LuaFunction.call_lua_event("ev");
        assertEquals(Collections.emptyList(), Game.sent());
    }

    @Test
    public void luaEventsGoToTheRegisteredListener() {
        // The listener gets the event name and message, and its return value is what dispatch
        // returns.
        LuaFunction.addLuaEventListener("buy", (event, msg) -> "{\"" + event + "\":\"" + msg + "\"}");
        assertEquals("{\"buy\":\"gem\"}", LuaFunction.dispatchLuaEvent("{\"event\":\"buy\",\"msg\":\"gem\"}"));

        // Text that is not JSON, a missing msg, an event with no listener and a removed listener
        // all give "{}".
        assertEquals("{}", LuaFunction.dispatchLuaEvent("not json"));
        assertEquals("{}", LuaFunction.dispatchLuaEvent("{\"event\":\"buy\"}"));
        assertEquals("{}", LuaFunction.dispatchLuaEvent("{\"event\":\"sell\",\"msg\":\"gem\"}"));
        LuaFunction.removeLuaEventListener("buy");
        assertEquals("{}", LuaFunction.dispatchLuaEvent("{\"event\":\"buy\",\"msg\":\"gem\"}"));
    }

    @Test
    public void cSharpCallsCarryTheirArguments() {
        // Each argument becomes argN by position with numbers unquoted; null arguments add none,
        // and the launch variant targets the Launch object.
        CSharpUtil.callStaticMethod("Shop", "Open", new Object[] {1, "gold"});
        CSharpUtil.callLaunchStaticMethod("Boot", "Go", null);
        assertEquals(Arrays.asList(
                "global_main_object.JavaCallCSharpStaticMethod: "
                        + "{\"class_name\":\"Shop\",\"func_name\":\"Open\",\"arg0\":1,\"arg1\":\"gold\"}",
                "Launch.JavaCallCSharpStaticMethod: {\"class_name\":\"Boot\",\"func_name\":\"Go\"}"),
                Game.sent());
    }

    @Test
    public void initEntrySetsUpTheHelpersOnce() {
        // isInited is static and may already be set by start, so it is cleared to let init run
        // once more.
        InitEntry.isInited = false;
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = other;
        InitEntry.init();
        UnityPlayer.currentActivity = activity;
        // The second call finds isInited set and does nothing, so the helpers keep the first
        // activity.
        InitEntry.init();

        for (Class<?> helper : Arrays.asList(com.pririfen.base.util.AppUtil.class,
                com.pririfen.base.util.PlayerPrefs.class, com.pririfen.base.util.DeviceUtil.class)) {
            assertSame(helper.getName(), other, ReflectionHelpers.getStaticField(helper, "mActivity"));
        }
        assertSame(other, ReflectionHelpers.getStaticField(com.pririfen.base.util.DeviceAdapter.class, "activity"));
        assertTrue(InitEntry.isInited);
    }
}
