/*
 * Robolectric tests of the two key-value stores: each test writes through the static setters of
 * PlayerPrefs or Cocos2dxHelper and checks the values through the matching getters and directly in
 * the SharedPreferences file that store uses. Each test then plants raw values of one type with an
 * Editor and reads them through a getter of another type, to pin down the conversions.
 */
package com.pririfen.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririfen.Game;
import com.pririfen.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PlayerPrefs and Cocos2dxHelper: typed values, and what a key of another type reads as. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private GameActivity activity;

    @Before
    public void start() {
        activity = Game.start().get();
    }

    private SharedPreferences file(String name) {
        // Within one process Android returns the same SharedPreferences object for a file name, so
        // these reads see what the stores just wrote without reloading.
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void playerPrefsKeepTypedValuesInTheirFile() throws Exception {
        PlayerPrefs.setIntForKey("coins", 120);
        PlayerPrefs.setLongForKey("uid", 9_000_000_000L);
        PlayerPrefs.setFloatForKey("volume", 0.5f);
        PlayerPrefs.setBoolForKey("music", true);
        PlayerPrefs.setStringForKey("nick", "fisher");
        SharedPreferences prefs = file("com.fishingparty.android.gf.v2.playerprefs");
        // getInt throws ClassCastException for a value stored under another type, so this also
        // proves that setIntForKey stores a real int.
        assertEquals(120, prefs.getInt("coins", 0));
        assertEquals(120, PlayerPrefs.getIntForKey("coins", 0));
        // 9,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so this passes only if the
        // long is kept at full width.
        assertEquals(9_000_000_000L, PlayerPrefs.getLongForKey("uid", 0));
        assertEquals(0.5f, PlayerPrefs.getFloatForKey("volume", 0), 0);
        assertTrue(PlayerPrefs.getBoolForKey("music", false));
        assertEquals("fisher", PlayerPrefs.getStringForKey("nick", ""));
        assertEquals(7, PlayerPrefs.getIntForKey("missing", 7));

        // The JSON maps each key to a type code: the int gives 0, the float gives 1, and the long
        // and the string both give 2; the bool key is not checked.
        JSONObject types = new JSONObject(AppUtil.getAllPlayerPrefsKeys());
        assertEquals(0, types.getInt("coins"));
        assertEquals(1, types.getInt("volume"));
        assertEquals(2, types.getInt("uid"));
        assertEquals(2, types.getInt("nick"));

        PlayerPrefs.deleteValueForKey("coins");
        assertFalse(prefs.contains("coins"));
        PlayerPrefs.removeAllValueAndKey();
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void playerPrefsReadOtherTypesAsTheAskedOne() {
        // These raw writes skip the PlayerPrefs setters, so each key holds a type other than the
        // one the getters below ask for.
        file("com.fishingparty.android.gf.v2.playerprefs").edit().putString("s", "12").putFloat("f", 2.9f)
                .putBoolean("t", true).putBoolean("n", false).putInt("i", 3).commit();
        assertEquals(12, PlayerPrefs.getIntForKey("s", -1));
        assertEquals(12L, PlayerPrefs.getLongForKey("s", -1));
        assertEquals(12f, PlayerPrefs.getFloatForKey("s", -1), 0);
        // Float 2.9 reads as 2, because the fraction is dropped rather than rounded up to 3.
        assertEquals(2, PlayerPrefs.getIntForKey("f", -1));
        assertEquals(2L, PlayerPrefs.getLongForKey("f", -1));
        assertEquals(1, PlayerPrefs.getIntForKey("t", -1));
        assertEquals(1L, PlayerPrefs.getLongForKey("t", -1));
        assertEquals(1f, PlayerPrefs.getFloatForKey("t", -1), 0);
        // A stored false does not read as 0: the int getter returns the caller's default, which is
        // -1 here.
        assertEquals(-1, PlayerPrefs.getIntForKey("n", -1));
        assertEquals(3f, PlayerPrefs.getFloatForKey("i", -1), 0);
        assertTrue(PlayerPrefs.getBoolForKey("i", false));
        assertTrue(PlayerPrefs.getBoolForKey("f", false));
        // An int 3 and a float 2.9 both read as true, but the string "12" reads as false even with
        // a default of true.
        assertFalse(PlayerPrefs.getBoolForKey("s", true));
        assertEquals("3", PlayerPrefs.getStringForKey("i", ""));
    }

    @Test
    public void cocos2dxPrefsKeepTypedValuesAndFallBack() {
        Cocos2dxHelper.setIntegerForKey("lv", 4);
        Cocos2dxHelper.setDoubleForKey("rate", 1.25);
        Cocos2dxHelper.setBoolForKey("sfx", true);
        Cocos2dxHelper.setStringForKey("room", "A1");
        Cocos2dxHelper.setFloatForKey("speed", 1.5f);
        SharedPreferences prefs = file("Cocos2dxPrefsFile");
        // setDoubleForKey leaves a float in the file; 1.25 is exact in binary, so the narrowing
        // loses nothing and the double read back equals 1.25.
        assertEquals(1.25f, prefs.getFloat("rate", 0), 0);
        assertEquals(4, Cocos2dxHelper.getIntegerForKey("lv", 0));
        assertEquals(1.25, Cocos2dxHelper.getDoubleForKey("rate", 0), 0);
        assertEquals(1.5f, Cocos2dxHelper.getFloatForKey("speed", 0), 0);
        assertTrue(Cocos2dxHelper.getBoolForKey("sfx", false));
        assertEquals("A1", Cocos2dxHelper.getStringForKey("room", ""));
        assertEquals(activity.getFilesDir().getAbsolutePath(), Cocos2dxHelper.getCocos2dxWritablePath());

        prefs.edit().putString("s", "8").putFloat("f", -2.9f).putBoolean("n", false).commit();
        assertEquals(8, Cocos2dxHelper.getIntegerForKey("s", -1));
        // -2.9 truncates toward zero to -2, not down to -3.
        assertEquals(-2, Cocos2dxHelper.getIntegerForKey("f", -1));
        // As with PlayerPrefs, a stored false gives the default instead of 0, for int reads and
        // for float reads.
        assertEquals(-1, Cocos2dxHelper.getIntegerForKey("n", -1));
        assertEquals(4f, Cocos2dxHelper.getFloatForKey("lv", -1), 0);
        assertEquals(-1f, Cocos2dxHelper.getFloatForKey("n", -1), 0);
        assertTrue(Cocos2dxHelper.getBoolForKey("lv", false));
        assertEquals("4", Cocos2dxHelper.getStringForKey("lv", ""));

        Cocos2dxHelper.deleteValueForKey("lv");
        assertFalse(prefs.contains("lv"));
        Cocos2dxHelper.removeAllValueAndKey();
        assertTrue(prefs.getAll().isEmpty());
    }
}
