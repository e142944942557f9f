package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for Play Games' PlayGamesSdk (not the real library): initializing forgets any signed-in player. */
public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        GamesSignInClient.signedInUser = null;
    }
}
