package com.amazon.identity.auth.device.api.authorization;

/** Stand-in for Login with Amazon's ProfileScope (not the real library): the profile scope. */
public final class ProfileScope implements Scope {
    private final String name;

    private ProfileScope(String name) {
        this.name = name;
    }

    public static Scope profile() {
        return new ProfileScope("profile");
    }

    @Override
    public String toString() {
        return name;
    }
}
