/*
 * Covers account-side login: guest, password, phone code, cached-token auto-login, logout and
 * cancel. It also covers how server and network errors are shown. Tests send op codes through
 * UnityHost and read the OptCode replies from UnityPlayer.sent. setUp brings the SDK to an
 * initialised English state with consent accepted, but it does not open the login page, so each
 * test sends op 3 itself. Many tests first log in as player1 with loginPlayer1 so that the next op
 * 3 takes the cached-token path. pwd, useServer and autoThenPasswordLoginFail bundle the repeated
 * steps, and results collects every reply for an op in send order.
 */
package com.privirix.qcsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.activity.Login2Activity;
import com.privirix.qcsdk.abroad.activity.LoginPwdActivity;
import com.privirix.qcsdk.abroad.activity.PhoneActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.Robot.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;
import standin.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final UnityHost host = new UnityHost();

    @Before
    public void setUp() {
        host.launch();
        host.run("0 R");
        host.run("2 EN");
        host.run("1");
        host.run("click Accept");
    }

    @After
    public void tearDown() {
        // The timeouts test lowers this static field to 300 ms; restoring it keeps later tests
        // from timing out against a normal server.
        HttpClient.timeoutMillis = 15000;
    }

    @Test
    public void guestLoginReusesCachedGuest() throws JSONException {
        host.run("3 {}");
        assertTrue(host.foreground() instanceof Login2Activity);
        // The first guest login creates and caches a guest. The second, after logout with op 4 and
        // a new op 3, must return the same userId.
        host.run("click Guest");
        JSONObject first = info(last(3));
        host.run("4");
        host.run("3 {}");
        host.run("click Guest");
        assertTrue(host.foreground() instanceof MainActivity);
        assertEquals(2, results(3).size());
        assertEquals("guest", first.getString("login_type"));
        assertEquals(first.getString("userId"), info(last(3)).getString("userId"));
    }

    @Test
    public void passwordLogin() throws JSONException {
        host.run("3 {}");
        Login2Activity page = (Login2Activity) host.foreground();
        // Two calls in a row, then one back press, must land on the login page again. This proves
        // the double tap opened only one password page.
        page.onClickPwdLogin(null);
        page.onClickPwdLogin(null);
        host.settle();
        host.run("back");
        assertTrue(host.foreground() instanceof Login2Activity);
        pwd("pass1234");
        assertTrue(host.foreground() instanceof MainActivity);
        JSONObject info = info(last(3));
        assertEquals("u100001", info.getString("userId"));
        // The user id must not appear in any log line captured by ShadowLog.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("u100001")));
        assertFalse(info.getString("token").isEmpty());
        assertFalse(info.getString("auth_code").isEmpty());
        assertEquals("account", info.getString("login_type"));
    }

    @Test
    public void phoneLoginWithSentCode() throws JSONException {
        host.run("3 {}");
        host.run("click Phone");
        assertTrue(host.foreground() instanceof PhoneActivity);
        host.run("type qc_edit_phone 5550100");
        host.run("click qc_btn_send_code");
        assertEquals("Verification code sent", ShadowToast.getTextOfLatestToast());
        // Reads the activity's countdownView field directly to check the resend timer.
        TextView countdown = ((PhoneActivity) host.foreground()).countdownView;
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The countdown reads like "59 s" while it runs.
        assertTrue(countdown.getText().toString().matches("\\d+ s"));
        String code = host.server().lastCode("5550100");
        int toasts = ShadowToast.shownToastCount();
        // A second send while the countdown runs must show no toast and leave the server's code
        // unchanged, so no new code was requested.
        host.run("click qc_btn_send_code");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(code, host.server().lastCode("5550100"));
        host.run("type qc_edit_code " + code);
        host.run("click qc_btn_login");
        assertTrue(host.foreground() instanceof MainActivity);
        assertEquals("sms", info(last(3)).getString("login_type"));
    }

    @Test
    public void autoLoginWithCachedToken() throws JSONException {
        // After loginPlayer1 a token is cached, so op 3 goes straight to the game screen without
        // showing the login page.
        loginPlayer1();
        host.run("3 {}");
        assertTrue(host.foreground() instanceof MainActivity);
        List<JSONObject> all = results(3);
        assertEquals(2, all.size());
        assertEquals(1, all.get(1).getInt("Result"));
        assertEquals("u100001", info(all.get(1)).getString("userId"));
        // Same user but a different token, so auto-login fetched a fresh token instead of handing
        // back the cached one.
        assertNotEquals(info(all.get(0)).getString("token"), info(all.get(1)).getString("token"));
    }

    @Test
    public void backButtonCancels() throws JSONException {
        host.run("3 {}");
        host.run("click btnBack");
        assertTrue(host.foreground() instanceof MainActivity);
        // Result 3 is what Unity receives when the player backs out of the login page.
        assertEquals(3, last(3).getInt("Result"));
    }

    @Test
    public void logoutForgetsToken() throws JSONException {
        loginPlayer1();
        host.run("4");
        assertEquals(1, last(4).getInt("Result"));
        // Logout drops the account held by CallbackHolder, so the next op 3 shows the login page
        // again. Only the first login's reply exists.
        assertNull(CallbackHolder.getAccount());
        host.run("3 {}");
        assertTrue(host.foreground() instanceof Login2Activity);
        assertEquals(1, results(3).size());
    }

    @Test
    public void secondLoginIgnoredWhileOneRuns() throws JSONException {
        loginPlayer1();
        // The first op 3 goes straight to MainActivity.CallMethod and the second goes through
        // host.run, one right after the other. System.out is captured so the server's request log
        // can be counted.
        String log = out(() -> {
            host.main().CallMethod(3, "{}");
            host.run("3 {}");
        });
        // Splitting on the request line gives 2 pieces when it appears once in the middle of the
        // log, so only one refresh reached the server.
        assertEquals(2, log.split("POST /token/refresh").length);
        assertEquals(2, results(3).size());
        // The in-progress flag must be cleared once the login finishes, or every later op 3 would
        // be ignored.
        assertFalse(SdkConfig.loggingIn);
    }

    @Test
    public void wrongPasswordShowsServerMessageThenRetryWorks() throws JSONException {
        host.run("3 {}");
        pwd("nope");
        // A rejected password shows the server's message and stays on the password page, sending
        // nothing to Unity. After Close, only the password needs retyping because the account
        // field still holds player1.
        assertEquals("Wrong account or password", dialogText());
        assertTrue(host.foreground() instanceof LoginPwdActivity);
        assertTrue(results(3).isEmpty());
        host.run("click Close");
        host.run("type qc_edit_password pass1234");
        host.run("click qc_btn_login");
        assertEquals(1, last(3).getInt("Result"));
    }

    @Test
    public void unreachableServer() throws JSONException {
        loginPlayer1();
        // Auto-login against a dead address reports Result 2 with a dialog. Guest and password
        // logins then show their own dialogs but send no reply, which leaves 2 replies in total:
        // player1's success and the failed auto-login.
        useServer("http://127.0.0.1:9");
        host.run("3 {}");
        assertEquals(2, last(3).getInt("Result"));
        assertEquals("Failed to get the game token(network unavailable)", dialogText());
        host.run("click Close");
        host.run("4");
        host.run("3 {}");
        host.run("click Guest");
        assertEquals("Guest login failed, please try again", dialogText());
        host.run("click Close");
        pwd("pass1234");
        assertEquals("Login failed: network unavailable", dialogText());
        assertEquals(2, results(3).size());
    }

    @Test
    public void serverAnswering408() throws IOException, JSONException {
        loginPlayer1();
        // Port 0 lets the system choose a free port. The handler answers every request with status
        // 408 and no body, since -1 means no response body follows.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(408, -1);
            exchange.close();
        });
        busy.start();
        try {
            useServer("http://127.0.0.1:" + busy.getAddress().getPort());
            // Both messages embed the status code. The finally block stops the server even if an
            // assertion fails.
            autoThenPasswordLoginFail("Failed to get the game token(408)", "Login failed: 408");
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void timeouts() throws JSONException {
        loginPlayer1();
        // The client gives up after 300 ms while the server waits 1000 ms, so both the refresh and
        // the password request time out.
        HttpClient.timeoutMillis = 300;
        host.server().setDelayMillis(1000);
        autoThenPasswordLoginFail("Connection timed out, please try again", "Connection timed out, please try again");
        assertTrue(host.foreground() instanceof LoginPwdActivity);
        // Only the auto-login timeout sent a reply; the password timeout keeps the player on the
        // password page.
        assertEquals(2, results(3).size());
    }

    @Test
    public void blocked401ShowsServerMessage() throws JSONException {
        loginPlayer1();
        // Blocking player1 with 401 makes auto-login show the server's session message. Blocking
        // again with 0 lifts it, and the count of 2 shows the 401 attempt sent Unity no reply.
        host.server().block("player1", 401, null);
        host.run("3 {}");
        assertEquals("Your session has expired, please log in again", dialogText());
        host.run("click Close");
        host.server().block("player1", 0, null);
        host.run("3 {}");
        assertEquals(1, last(3).getInt("Result"));
        assertEquals(2, results(3).size());
    }

    @Test
    public void blocked423RepayOrCustomerService() throws JSONException {
        // The block is set before any login, so the first password login already gets 423 with a
        // pay link.
        host.server().block("player1", 423, "http://pay.example/order");
        host.run("3 {}");
        pwd("pass1234");
        assertEquals("Account locked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The captured output shows that the Repay button opened the pay link with ACTION_VIEW.
        assertTrue(out(() -> host.run("click Repay")).contains("opened android.intent.action.VIEW http://pay.example/order"));
        assertTrue(host.foreground() instanceof Login2Activity);
        host.run("click btnBack");
        host.run("3 {}");
        assertTrue(host.foreground() instanceof MainActivity);
        assertTrue(out(() -> host.run("click Customer service")).contains("VIEW http://127.0.0.1:" + AccountServer.PORT + "/chat"));
        assertTrue(host.foreground() instanceof Login2Activity);
        // No reply in the whole run may report success while the account is locked.
        assertTrue(results(3).stream().noneMatch(r -> r.optInt("Result") == 1));
    }

    @Test
    public void pendingLoginReopensPageOnResume() {
        host.run("3 {}");
        // With a login pending, the first back press leaves the login page showing and clears the
        // flag; only the second back press returns to the game.
        LoginManager.instance.setLoginPending(true);
        host.run("click btnBack");
        assertTrue(host.foreground() instanceof Login2Activity);
        assertFalse(LoginManager.instance.isLoginPending());
        host.run("click btnBack");
        assertTrue(host.foreground() instanceof MainActivity);
    }

    private void loginPlayer1() {
        host.run("3 {}");
        pwd("pass1234");
    }

    /** Auto-login fails with autoError (result 2); after logout, password login fails with pwdError. */
    private void autoThenPasswordLoginFail(String autoError, String pwdError) throws JSONException {
        // The first op 3 uses player1's cached token and must fail with Result 2. Logout then
        // clears the token, so the next op 3 shows the page and the password path can be checked
        // too.
        host.run("3 {}");
        assertEquals(2, last(3).getInt("Result"));
        assertEquals(autoError, dialogText());
        host.run("click Close");
        host.run("4");
        host.run("3 {}");
        pwd("pass1234");
        assertEquals(pwdError, dialogText());
    }

    private void pwd(String password) {
        // Starts from the login page; the button opens the password page, where both fields are
        // filled before the login button is pressed.
        host.run("click Sign in with account");
        host.run("type qc_edit_account player1");
        host.run("type qc_edit_password " + password);
        host.run("click qc_btn_login");
    }

    private static void useServer(String address) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the server address the SDK reads from the application metadata under
        // qc_sdk_server; later requests in the same test use it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("qc_sdk_server", address);
    }

    private String out(Runnable steps) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The replacement stream flushes on every println, so nothing is left in a buffer when it
        // is read. The finally block puts the real System.out back even if a step throws.
        System.setOut(new PrintStream(buf, true));
        try {
            steps.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown or the latest one was already closed, so a dismissed
        // dialog never matches an expected message.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    private static JSONObject info(JSONObject result) throws JSONException {
        return new JSONObject(result.getString("Extra"));
    }

    private static JSONObject last(int op) throws JSONException {
        List<JSONObject> all = results(op);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static List<JSONObject> results(int op) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        // Iterates a snapshot of sent, keeps only R.OptCode messages for op, and unwraps each
        // Extra into {Result, Extra}, oldest first.
        for (String line : new ArrayList<>(UnityPlayer.sent)) {
            if (line.startsWith("R.OptCode(")) {
                JSONObject msg = new JSONObject(line.substring(10, line.length() - 1));
                if (msg.getInt("OptCode") == op) {
                    found.add(new JSONObject(msg.getString("Extra")));
                }
            }
        }
        return found;
    }
}
