/*
 * Initialises the utility classes once against Unity's current activity. Later calls return at
 * once because isInited is set before the work runs.
 */
package com.pririfen.base.util;

import com.unity3d.player.UnityPlayer;

public class InitEntry {

	public static boolean isInited;

	public static void init() {
		if (isInited) {
			return;
		}
		isInited = true;

		DeviceAdapter.init(UnityPlayer.currentActivity);
		DeviceUtil.init(UnityPlayer.currentActivity);
		AppUtil.init(UnityPlayer.currentActivity);
		// Runs after AppUtil.init, because it builds its file name from
		// AppUtil.getHostPackageName.
		PlayerPrefs.init(UnityPlayer.currentActivity);
	}
}
