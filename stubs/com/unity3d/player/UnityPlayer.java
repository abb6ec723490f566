// Stand-in for the Unity engine's UnityPlayer: the engine is not part of this build. A message to a
// game object is written to the log (tag "Unity") so that a run or a test sees what the engine gets.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + ": " + message);
    }
}
