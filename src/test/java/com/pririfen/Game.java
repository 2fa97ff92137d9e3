package com.pririfen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the game as Android would and reads what reached the game's scripts. */
public final class Game {

    /** Facebook's init provider first (Android starts manifest providers), then the launcher. */
    public static ActivityController<GameActivity> start() {
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                BuildConfig.APPLICATION_ID + ".FacebookInitProvider");
        ShadowLog.clear();
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /** The messages that UnityPlayer.UnitySendMessage logged, oldest first. */
    public static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The args that the last call to Lua carried, or null when nothing was sent. */
    public static String lastLuaArgs() {
        List<String> messages = sent();
        if (messages.isEmpty()) return null;
        String last = messages.get(messages.size() - 1);
        try {
            return new org.json.JSONObject(last.substring(last.indexOf('{'))).optString("args", null);
        } catch (org.json.JSONException e) {
            throw new AssertionError(last, e);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
