package com.google.android.gms.games;

/** Stand-in for Play Games' AuthenticationResult (not the real library): whether the player is signed in. */
public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
