package com.privirix.qcsdk.account;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Receives the Play Games server auth code and logs in with it on the server.
 */
public class ServerAuthCodeListener implements OnCompleteListener<String> {
    public final GooglePlayGamesManager delegate;

    public ServerAuthCodeListener(GooglePlayGamesManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            LoginManager.instance.onSignedIn(delegate.activity, AccountInfo.LoginType.GoogleGame, task.getResult(), null, null);
        } else {
            LoginManager.instance.onSignInFailed(delegate.activity, AccountInfo.LoginType.GoogleGame);
        }
    }
}
