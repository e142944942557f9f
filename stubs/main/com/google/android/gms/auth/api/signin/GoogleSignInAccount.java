package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/** Stand-in for Google Sign-In's GoogleSignInAccount (not the real library): a signed-in user. */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String displayName;
    private final String email;
    private final Set<Scope> grantedScopes;

    /**
     * The id token and email are always set here; the real account has them only when the options
     * requested them.
     */
    GoogleSignInAccount(String id, String idToken, String displayName, String email, Set<Scope> grantedScopes) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
        this.grantedScopes = grantedScopes;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
