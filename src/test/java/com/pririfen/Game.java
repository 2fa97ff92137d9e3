/*
 * Helpers shared by the Robolectric tests. start launches GameActivity after resetting static
 * state that would survive from earlier tests. sent and lastLuaArgs read back, from the log tagged
 * Unity, what the game sent to its scripts, and idle advances the main looper. The two Google
 * helpers build a sign-in result intent. Tests call start in setup before using the others.
 */
package com.pririfen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the game as Android would and reads what reached the game's scripts. */
public final class Game {

    /** Facebook's init provider first (Android starts manifest providers), then the launcher. */
    public static ActivityController<GameActivity> start() {
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                BuildConfig.APPLICATION_ID + ".FacebookInitProvider");
        // Drops any token an earlier test left current, so every test begins logged out.
        AccessToken.setCurrentAccessToken(null);
        // Empties the log so sent and lastLuaArgs see only this test's messages.
        ShadowLog.clear();
        // a new app's FileProvider: the roots cached for an earlier test's data dir go
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // setup takes the activity through create, start and resume, so its onCreate work is done
        // when this returns.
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
            // The JSON starts at the first brace, after any prefix. A message without "args" gives
            // null, and unparsable text fails the test with the message attached.
            return new org.json.JSONObject(last.substring(last.indexOf('{'))).optString("args", null);
        } catch (org.json.JSONException e) {
            throw new AssertionError(last, e);
        }
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by millis, running every task due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Google's sign-in screen answer: an account, or a failure status when account is null. */
    public static Intent googleSignInResult(GoogleSignInAccount account, int statusCode) {
        Intent data = new Intent();
        // Only the status is always added. For example, googleSignInResult(null, 12501) carries
        // just a status, which the provider reports as a failure.
        if (account != null) data.putExtra("googleSignInAccount", account);
        return data.putExtra("googleSignInStatus", new Status(statusCode));
    }

    /** A signed-in Google account; Play services makes these only from a parcel. */
    public static GoogleSignInAccount googleAccount(String id, String idToken, String email) {
        Parcel parcel = Parcel.obtain();
        // Returns the header's start position, which finishObjectHeader needs in order to write
        // the object's length.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 2, id, false);
        SafeParcelWriter.writeString(parcel, 3, idToken, false);
        SafeParcelWriter.writeString(parcel, 4, email, false);
        // A time in seconds, one hour past now.
        SafeParcelWriter.writeLong(parcel, 8, System.currentTimeMillis() / 1000 + 3600);
        SafeParcelWriter.writeString(parcel, 9, "obfuscated-" + id, false);
        SafeParcelWriter.writeTypedList(parcel, 10, new ArrayList<com.google.android.gms.common.api.Scope>(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds so that createFromParcel reads from the header just written; the parcel is
        // recycled only after the account is built.
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return account;
    }
}
