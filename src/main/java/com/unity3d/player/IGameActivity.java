/*
 * Implemented by the activity that hosts the page and reached through JavaScriptInterface's
 * matching methods.
 */
package com.unity3d.player;

// What the agreement page's buttons ask of the activity that shows it.
public interface IGameActivity {
    void StartGame();

    void ExitGame();
}
