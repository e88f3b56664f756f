// Stand-in for Unity's player, the host that loads this plug-in: only the field the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Tests assign this by hand; in Unity, the player sets it.
     */
    public static Activity currentActivity;
}
