package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/** Stand-in for the Facebook SDK's CallbackManager (not the real library): routes the login result. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Only login results are routed here; the real manager also routes other
                    // registered request codes.
                    if (requestCode != LoginManager.REQUEST_CODE) {
                        return false;
                    }
                    LoginManager.getInstance().deliver(this, resultCode, data);
                    return true;
                }
            };
        }
    }
}
