package com.google.android.gms.games;

import android.app.Activity;

/** Stand-in for Play Games' PlayGames (not the real library): hands out the sign-in client. */
public final class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }
}
