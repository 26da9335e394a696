// Stand-in for the Unity player's class, which a Unity game provides: only the field the bridge reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	/**
	 * Nothing in this stub sets it; in Unity, the player does.
	 */
	public static Activity currentActivity;
}
