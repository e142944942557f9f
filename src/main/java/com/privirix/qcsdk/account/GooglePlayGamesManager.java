package com.privirix.qcsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Google Play Games 管理器
 */
public final class GooglePlayGamesManager {

    /**
     * A single shared instance. connecting, gamesReady and showUi all start false.
     */
    public static GooglePlayGamesManager instance = new GooglePlayGamesManager();

    public Activity activity;
    public boolean connecting;
    public boolean gamesReady;
    public boolean showUi;

    public GooglePlayGamesManager() {
        connecting = false;
        gamesReady = false;
        showUi = false;
    }

    public AchievementsClient achievementsClient = null;

    public LeaderboardsClient leaderboardsClient = null;

    /**
     * While gamesReady is false, only dismissLoading() is called on a QCBaseActivity on the UI thread, and the
     * method returns. Sign-in also requires API level 19 or higher.
     */
    public void signIn(final Activity activity, boolean showUi) {
        if (!gamesReady) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof QCBaseActivity) {
                        ((QCBaseActivity) activity).dismissLoading();
                    }
                }
            });

            return;
        }

        // Google Game sign requires API 19 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (!gamesReady) {
                ActivityUtil.runOnUIThread(new SignInRunnable(this, activity));
            } else {

                // The activity and showUi are kept on the instance, and connecting is reset before
                // the authentication check starts.
                this.activity = activity;

                this.connecting = false;
                this.showUi = showUi;

                GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);

                gamesSignInClient.isAuthenticated().addOnCompleteListener(
                        new GoogleLoginCallback(this, gamesSignInClient, activity, false, showUi));
            }
        }
    }

    /**
     * Returns false unless the dispatcher reports a login. After that, the result depends on the
     * last signed-in Google account holding Games.SCOPE_GAMES_LITE.
     */
    public boolean isSignedIn() {
        if (!ActivityResultDispatcher.getInstance().isLoggedIn()) {
            Log.d("GGame", "Google account not login");
            return false;
        }
        Context ctx = ActivityUtil.getAppContext();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ctx);

        return GoogleSignIn.hasPermissions(account, Games.SCOPE_GAMES_LITE);
    }
}
