package com.unity3d.player;

import android.app.Activity;

/** Stand-in for Unity's UnityPlayerActivity (not the real engine): a plain Activity to extend. */
public class UnityPlayerActivity extends Activity {
    // The real one hosts the Unity player view; the game's activity only needs the base class.
}
