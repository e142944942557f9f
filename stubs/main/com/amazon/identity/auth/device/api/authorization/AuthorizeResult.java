package com.amazon.identity.auth.device.api.authorization;

/** Stand-in for Login with Amazon's AuthorizeResult (not the real library): the granted access token. */
public class AuthorizeResult {
    private final String accessToken;

    AuthorizeResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
