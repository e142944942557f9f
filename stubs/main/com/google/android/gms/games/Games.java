package com.google.android.gms.games;

import com.google.android.gms.common.api.Scope;

/** Stand-in for Play Games' Games (not the real library): the games scope constant. */
public final class Games {
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");

    private Games() {
    }
}
