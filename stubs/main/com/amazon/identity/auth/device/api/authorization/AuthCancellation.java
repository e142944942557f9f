package com.amazon.identity.auth.device.api.authorization;

/** Stand-in for Login with Amazon's AuthCancellation (not the real library): why authorizing stopped. */
public class AuthCancellation {
    private final String description;

    AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
