/*
 * Drives the login page through each third-party sign-in button under Robolectric and checks the
 * OptCode 3 reply sent back to Unity. Every test starts from setUp, which launches the host,
 * switches to English, runs init, accepts the privacy dialog and opens the login page with op 3.
 * The system property signin.user decides whether a provider sign-in succeeds: signIn sets it
 * before clicking, and tearDown clears it after each test. Tests that leave it unset expect a
 * failure toast. The result helper reads the newest reply for an op from UnityPlayer.sent.
 */
package com.privirix.qcsdk.abroad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.account.GooglePlayGamesManager;
import com.tencent.tmgp.Robot.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;
import standin.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host.
     */
    private final UnityHost host = new UnityHost();

    @Before
    public void setUp() {
        host.launch();
        host.run("0 R");
        host.run("2 EN");
        host.run("1");
        host.run("click Accept");
        // Op 3 with an empty JSON object opens the login page. The assertion below makes sure
        // setUp really ends there and not on the game screen.
        host.run("3 {}");
        assertTrue(host.foreground() instanceof Login2Activity);
    }

    @After
    public void tearDown() {
        // Without this, a user set by one test would make the provider sign-in in the next test
        // succeed.
        System.clearProperty("signin.user");
    }

    /** The last OptCode message for op as {Result, Extra}, or null. */
    private static JSONObject result(int op) throws Exception {
        // Walks the list backwards so the newest message for op wins. A message looks like
        // R.OptCode({...}), and substring(10, length - 1) strips the 10-character prefix and the
        // closing parenthesis. Extra is itself a JSON-encoded string, so it is parsed a second
        // time to give {Result, Extra}.
        for (int i = UnityPlayer.sent.size() - 1; i >= 0; i--) {
            String msg = UnityPlayer.sent.get(i);
            if (msg.startsWith("R.OptCode(")) {
                JSONObject obj = new JSONObject(msg.substring(10, msg.length() - 1));
                if (obj.getInt("OptCode") == op) {
                    return new JSONObject(obj.getString("Extra"));
                }
            }
        }
        // Null when no reply for op was ever sent; tests use this with assertNull to prove that a
        // failed sign-in reported nothing to Unity.
        return null;
    }

    private void signIn(String button, String type) throws Exception {
        System.setProperty("signin.user", "alice");
        host.run("click " + button);
        JSONObject res = result(3);
        // Result 1 means success. The inner Extra is one more JSON string holding the account
        // info, so token and login_type sit three parse layers below the raw message.
        assertEquals(1, res.getInt("Result"));
        JSONObject info = new JSONObject(res.getString("Extra"));
        assertFalse(info.getString("token").isEmpty());
        assertEquals(type, info.getString("login_type"));
        assertEquals(type, info.getString("type"));
        // A successful sign-in must close the login page and leave the game activity in front.
        assertTrue(host.foreground() instanceof MainActivity);
    }

    @Test
    public void google() throws Exception {
        signIn("Sign in with Google", "google");
    }

    @Test
    public void playGames() throws Exception {
        signIn("Sign in with Play Games", "google_game");
    }

    @Test
    public void facebook() throws Exception {
        signIn("Facebook", "facebook");
    }

    @Test
    public void twitter() throws Exception {
        signIn("Twitter", "twitter");
    }

    @Test
    public void amazon() throws Exception {
        signIn("Amazon", "amazon");
    }

    @Test
    public void cancelWithoutUserReturnsToPage() throws Exception {
        // Each case pairs a button label with the toast expected when that provider fails because
        // no user is set.
        String[][] cases = {
                {"Sign in with Google", "Login failed, please try again"},
                {"Sign in with Play Games", "Play Games sign-in failed, please try again"},
                {"Facebook", "Facebook sign-in failed, please try again"},
                {"Twitter", "Twitter sign-in failed, please try again"},
                {"Amazon", "Amazon sign-in failed, please try again"}};
        for (String[] c : cases) {
            // Taking the count before each click lets the test check that exactly one new toast
            // appears per case.
            int toasts = ShadowToast.shownToastCount();
            host.run("click " + c[0]);
            Activity page = host.foreground();
            assertTrue(c[0], page instanceof Login2Activity);
            // The loading overlay must be hidden again, or the page would stay blocked after a
            // failure.
            assertEquals(c[0], View.GONE, page.findViewById(R.id.progress_rLayout).getVisibility());
            assertEquals(c[0], toasts + 1, ShadowToast.shownToastCount());
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // Across all five failures no OptCode 3 was sent, so a failed provider stays on the page
        // instead of reporting to Unity.
        assertNull(result(3));
    }

    @Test
    public void playGamesBeforeInitOnlyHidesLoading() throws Exception {
        // With gamesReady false the Play Games click must only hide the loading overlay, with no
        // toast, no new dialog and no reply, even though a user is set.
        GooglePlayGamesManager.instance.gamesReady = false;
        System.setProperty("signin.user", "alice");
        int toasts = ShadowToast.shownToastCount();
        // Whatever dialog was latest before the click; assertSame below proves the click opened no
        // new one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        host.run("click Sign in with Play Games");
        Activity page = host.foreground();
        assertTrue(page instanceof Login2Activity);
        assertEquals(View.GONE, page.findViewById(R.id.progress_rLayout).getVisibility());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(result(3));
    }

    @Test
    public void unreachableServerShowsMessageThenRetryWorks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Points the SDK at a local port with no server, so the first Google sign-in fails with a
        // network error.
        meta.putString("qc_sdk_server", "http://127.0.0.1:9");
        System.setProperty("signin.user", "alice");
        host.run("click Sign in with Google");
        assertEquals("Login failed: network unavailable",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(host.foreground() instanceof Login2Activity);
        assertNull(result(3));

        host.run("click Close");
        meta.putString("qc_sdk_server", "http://127.0.0.1:" + AccountServer.PORT);
        signIn("Sign in with Google", "google");
    }

    @Test
    public void badgeMarksLastProvider() throws Exception {
        Activity page = host.foreground();
        // The view with id twitter_login_text carries the Facebook label, so
        // twitter_login_layout_red is the badge on the Facebook row.
        assertEquals("Facebook", ((TextView) page.findViewById(R.id.twitter_login_text)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.twitter_login_layout_red).getVisibility());
        // Each round signs in, logs out with op 4 and reopens the page with op 3. Facebook runs
        // before Google, so the second round also checks that the badge moves off the Facebook
        // row.
        for (String[] last : new String[][]{{"Facebook", "facebook"}, {"Sign in with Google", "google"}}) {
            signIn(last[0], last[1]);
            host.run("4");
            host.run("3 {}");
            page = host.foreground();
            // The second child of center_field is taken as the Google row, whose own badge is
            // item_login_layout_red.
            View googleRow = ((ViewGroup) page.findViewById(R.id.center_field)).getChildAt(1);
            boolean fb = last[1].equals("facebook");
            assertEquals(fb ? View.VISIBLE : View.GONE, page.findViewById(R.id.twitter_login_layout_red).getVisibility());
            assertEquals(fb ? View.GONE : View.VISIBLE, googleRow.findViewById(R.id.item_login_layout_red).getVisibility());
        }
    }
}
