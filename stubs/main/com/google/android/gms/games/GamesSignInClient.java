package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' GamesSignInClient (not the real library): signs in the test user named by
 * the system property {@code signin.user} and remembers them for the rest of the process.
 */
public class GamesSignInClient {
    /** The player signed in by an earlier signIn(); cleared by PlayGamesSdk.initialize. */
    static volatile String signedInUser;

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Task.forResult(new AuthenticationResult(signedInUser != null));
    }

    public Task<AuthenticationResult> signIn() {
        String user = System.getProperty("signin.user");
        if (user != null && !user.isEmpty()) {
            signedInUser = user;
            return Task.forResult(new AuthenticationResult(true));
        }
        return Task.forResult(new AuthenticationResult(false));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        String user = signedInUser;
        if (user == null) {
            return Task.forException(new IllegalStateException("player is not signed in"));
        }
        if (serverClientId == null || serverClientId.isEmpty()) {
            return Task.forException(new IllegalArgumentException("server client id is empty"));
        }
        return Task.forResult("standin-google_game-" + user);
    }
}
