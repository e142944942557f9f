/*
 * Finishes a Play Games sign-in check and turns it into a server auth code request. When the
 * checked task reports an authenticated player, requestServerSideAccess is called with the
 * GoogleClientServerID meta-data and its result goes to ServerAuthCodeListener with the delegate.
 * Otherwise an explicit signIn is started and its result is checked the same way, once; a second
 * failure hides the loading view, shows a failure toast and may tell the game callback.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

public class GoogleLoginCallback implements OnCompleteListener<AuthenticationResult> {

    /**
     * Handed to each ServerAuthCodeListener created here.
     */
    public final GooglePlayGamesManager delegate;
    public final GamesSignInClient signInClient;
    public final Activity activity;
    /**
     * fromUser and notifyFailure together gate onLoginFail: it fires only when fromUser is false
     * and notifyFailure true, so a user-started sign-in that fails only shows the toast.
     */
    public final boolean fromUser;
    public final boolean notifyFailure;

    public GoogleLoginCallback(GooglePlayGamesManager delegate, GamesSignInClient signInClient,
                               Activity activity, boolean fromUser, boolean notifyFailure) {
        this.delegate = delegate;
        this.signInClient = signInClient;
        this.activity = activity;
        this.fromUser = fromUser;
        this.notifyFailure = notifyFailure;
    }

    @Override
    public void onComplete(Task<AuthenticationResult> task) {
        // The && skips getResult when the task failed, since Task.getResult throws on a failed
        // task.
        boolean isAuthenticated =
                (task.isSuccessful() &&
                        task.getResult().isAuthenticated());
        Log.i("GoogleGameDelegate", "isAuthenticatedTask.isSuccessful()1：" + task.isSuccessful());
        Log.i("GoogleGameDelegate", "isAuthenticated1：" + isAuthenticated);
        if (isAuthenticated) {
            // Continue with Play Games Services
            signInClient.requestServerSideAccess(ActivityUtil.getAppMetaData("GoogleClientServerID"), false)
                    .addOnCompleteListener(new ServerAuthCodeListener(delegate));
        } else {
            // Not authenticated yet: ask the player to sign in explicitly.
            signInClient.signIn()
                    .addOnCompleteListener(
                            new OnCompleteListener<AuthenticationResult>() {
                                @Override
                                public void onComplete(
                                        Task<AuthenticationResult> task) {
                                    // This task parameter shadows the outer one and holds the
                                    // outcome of the interactive sign-in.
                                    boolean isAuthenticated =
                                            (task.isSuccessful() &&
                                                    task.getResult().isAuthenticated());
                                    Log.i("GoogleGameDelegate", "task.isSuccessful()2：" + task.isSuccessful());
                                    Log.i("GoogleGameDelegate", "isAuthenticated2：" + isAuthenticated);
                                    if (isAuthenticated) {
                                        // Continue with Play Games Services
                                        signInClient.requestServerSideAccess(
                                                        ActivityUtil.getAppMetaData("GoogleClientServerID"), false)
                                                .addOnCompleteListener(new ServerAuthCodeListener(delegate));
                                    } else {
                                        // Only the loading dismissal is posted to the UI thread;
                                        // the toast and callback below are called directly.
                                        ActivityUtil.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activity instanceof QCBaseActivity) {
                                                    ((QCBaseActivity) activity).dismissLoading();
                                                }
                                            }
                                        });
                                        ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_google_game_login_failed), true);
                                        if (!fromUser && notifyFailure) {
                                            CallbackHolder.getCallback().onLoginFail();
                                        }
                                    }
                                }
                            });
        }
    }
}
