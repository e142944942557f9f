package com.amazon.identity.auth.device.api.authorization;

/** Stand-in for Login with Amazon's Scope (not the real library): something an authorization asks for. */
public interface Scope {
}
