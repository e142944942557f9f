/*
 * Carries the context and scopes to AuthorizationManager; build copies the scope list, so later
 * addScopes calls leave built requests unchanged.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Login with Amazon's AuthorizeRequest (not the real library): the context and scopes asked for. */
public class AuthorizeRequest {
    final RequestContext context;
    final List<Scope> scopes;

    private AuthorizeRequest(RequestContext context, List<Scope> scopes) {
        this.context = context;
        this.scopes = scopes;
    }

    public static class Builder {
        private final RequestContext context;
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(RequestContext context) {
            this.context = context;
        }

        public Builder addScopes(Scope... scopes) {
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(context, new ArrayList<>(scopes));
        }
    }
}
