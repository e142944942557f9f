/*
 * Robolectric tests of the account-binding screens, driven through a scripted host: each step is a
 * text command given to host.run. Outcomes are read from the foreground activity's views, the
 * latest alert dialog or toast, and the messages recorded in UnityPlayer.sent. A local account
 * server supplies user ids and verification codes, and lastCode reads back the latest code it
 * issued for a phone number or address. Failure cases change the server URL in the app's meta-data
 * and the HTTP timeout, which tearDown restores along with the signin.user property.
 */
package com.privirix.qcsdk.abroad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.account.HttpClient;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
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
public class AccountScreenTest {
    /**
     * PLAYER logs in with the account player1/pass1234; PHONE asks for a code for 5550100 and
     * leaves entering it to the test.
     */
    private static final String[] PLAYER = {"3 {}", "click Sign in with account",
            "type qc_edit_account player1", "type qc_edit_password pass1234", "click qc_btn_login"};
    private static final String[] PHONE = {"3 {}", "click Phone", "type qc_edit_phone 5550100",
            "click qc_btn_send_code"};

    private final UnityHost host = new UnityHost();

    @Before
    public void setUp() {
        host.launch();
        // Every test starts from the state these steps leave, ending with the Accept click.
        run("0 R", "2 EN", "1", "click Accept");
    }

    @After
    public void tearDown() {
        System.clearProperty("signin.user");
        // Tests shorten this timeout, and it is static, so it is put back to keep later tests from
        // inheriting 300 ms.
        HttpClient.timeoutMillis = 15000;
    }

    private void run(String... lines) {
        for (String line : lines) {
            // lastCode is read again before each line, so a {code} step after "click
            // qc_btn_send_code" gets the code that click produced.
            host.run(line.replace("{code}", String.valueOf(host.server().lastCode("5550100"))));
        }
    }

    /** The last result sent to Unity for op, or null. */
    private static JSONObject opt(int op) throws JSONException {
        JSONObject last = null;
        // Holds the list's lock while iterating over it.
        synchronized (UnityPlayer.sent) {
            for (String s : UnityPlayer.sent) {
                if (s.startsWith("R.OptCode(")) {
                    // Drops the 10-character "R.OptCode(" prefix and the closing parenthesis, e.g.
                    // R.OptCode({"OptCode":6,...}) gives {"OptCode":6,...}.
                    JSONObject msg = new JSONObject(s.substring(10, s.length() - 1));
                    if (msg.getInt("OptCode") == op) {
                        // Extra is itself a JSON string, parsed a second time; later matches
                        // overwrite earlier ones, so the newest message for op wins.
                        last = new JSONObject(msg.getString("Extra"));
                    }
                }
            }
        }
        return last;
    }

    private String text(int id) {
        return ((TextView) host.foreground().findViewById(id)).getText().toString();
    }

    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void setServer(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // getAppMetaData queries the package manager on every call, so lookups made after this see
        // the new URL.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("qc_sdk_server", url);
    }

    private void assertIdle() {
        // A flow that ends with the loading view still visible fails here.
        assertEquals(View.GONE, ((QCBaseActivity) host.foreground()).progressLayout.getVisibility());
    }

    @Test
    public void opensAccountScreenOnlyWhenLoggedIn() {
        // Before any login, "6" leaves the login screen in front; after logging in, "5" opens the
        // bind screen.
        run("6");
        assertTrue(host.foreground() instanceof Login2Activity);
        run("back");
        run(PLAYER);
        run("5");
        assertTrue(host.foreground() instanceof BindOhtersActivity);
        assertEquals("User ID: u100001", text(R.id.qc_txt_user_id));
        assertEquals("Not bound", text(R.id.qc_txt_google_state));
        assertEquals("Bind", text(R.id.qc_btn_google));
        // The account-name bind button stays hidden for a player who logged in with an account
        // name, unlike a guest.
        assertEquals(View.GONE, host.foreground().findViewById(R.id.qc_btn_account).getVisibility());
    }

    @Test
    public void bindsThirdParty() throws JSONException {
        // With signin.user set to alice, the Google bind succeeds and the Google state then shows
        // alice.
        System.setProperty("signin.user", "alice");
        run(PLAYER);
        run("5", "click qc_btn_google");
        assertEquals(1, opt(6).getInt("Result"));
        // The Extra of this op's result is again a JSON string holding the user id.
        assertEquals("u100001", new JSONObject(opt(6).getString("Extra")).getString("userId"));
        assertEquals("Account bound successfully", dialog());
        assertEquals("alice", text(R.id.qc_txt_google_state));
        assertEquals("Unbind", text(R.id.qc_btn_google));
        assertIdle();
    }

    @Test
    public void unbindsThirdParty() throws JSONException {
        System.setProperty("signin.user", "alice");
        // The Google login itself binds alice, so the screen opened with "6" already shows her and
        // the button unbinds.
        run("3 {}", "click Sign in with Google", "6");
        assertEquals("alice", text(R.id.qc_txt_google_state));
        run("click qc_btn_google");
        assertEquals("Unbinding succeeded", dialog());
        assertEquals("Not bound", text(R.id.qc_txt_google_state));
        assertEquals("Bind", text(R.id.qc_btn_google));
        assertIdle();
        // Unbinding sends nothing to Unity for op 6.
        assertNull(opt(6));
    }

    @Test
    public void bindsPhone() throws JSONException {
        run(PLAYER);
        run("5", "click qc_btn_phone");
        assertTrue(host.foreground() instanceof PhoneActivity);
        assertEquals("Bind", text(R.id.qc_btn_login));
        // The bind screen reuses the phone login screen with its button labelled Bind; {code}
        // resolves after the send-code click.
        run("type qc_edit_phone 5550100", "click qc_btn_send_code", "type qc_edit_code {code}", "click qc_btn_login");
        assertEquals("Account bound successfully", dialog());
        assertEquals(1, opt(6).getInt("Result"));
        assertEquals("5550100", new JSONObject(opt(6).getString("Extra")).getString("phone"));
        run("click Close", "back");
        assertEquals("5550100", text(R.id.qc_txt_phone_state));
        assertEquals("Unbind", text(R.id.qc_btn_phone));
    }

    @Test
    public void unbindsPhone() {
        run(PHONE);
        run("type qc_edit_code {code}", "click qc_btn_login", "5");
        assertEquals("5550100", text(R.id.qc_txt_phone_state));
        run("click qc_btn_phone", "click qc_btn_send_code");
        assertTrue(host.foreground() instanceof UnBindPhoneActivity);
        // After the code is sent, the unbind screen shows its countdown.
        assertEquals(View.VISIBLE, host.foreground().findViewById(R.id.qc_txt_countdown).getVisibility());
        run("type qc_edit_code {code}", "click qc_btn_unbind");
        assertTrue(host.foreground() instanceof BindOhtersActivity);
        assertEquals("Unbinding succeeded", dialog());
        assertEquals("Not bound", text(R.id.qc_txt_phone_state));
        assertEquals("Bind", text(R.id.qc_btn_phone));
    }

    @Test
    public void bindsEmail() throws JSONException {
        run(PLAYER);
        run("5", "type qc_edit_email a@b.com", "click qc_btn_email_send_code");
        // A separate run call because lastCode is evaluated when the arguments are built, which
        // must follow the send-code click; the {code} placeholder covers only the phone number.
        run("type qc_edit_email_code " + host.server().lastCode("a@b.com"), "click qc_btn_email_bind");
        assertEquals("E-mail bound successfully", dialog());
        assertEquals(1, opt(6).getInt("Result"));
        assertEquals("a@b.com", new JSONObject(opt(6).getString("Extra")).getString("email"));
    }

    @Test
    public void guestBindsAccountName() throws JSONException {
        run("3 {}", "click Guest", "5");
        // A guest sees the account-name bind button, and once a name is bound it is hidden again.
        assertEquals(View.VISIBLE, host.foreground().findViewById(R.id.qc_btn_account).getVisibility());
        run("click qc_btn_account");
        assertEquals("Bind", text(R.id.qc_btn_login));
        run("type qc_edit_account newbie", "type qc_edit_password secret99", "click qc_btn_login");
        assertEquals("Account bound successfully", dialog());
        assertEquals(1, opt(6).getInt("Result"));
        assertEquals("account", new JSONObject(opt(6).getString("Extra")).getString("type"));
        assertEquals("newbie", new JSONObject(opt(6).getString("Extra")).getString("name"));
        run("click Close", "back");
        assertEquals(View.GONE, host.foreground().findViewById(R.id.qc_btn_account).getVisibility());
    }

    @Test
    public void guestBindRefusedThenEmailName() throws JSONException {
        run("3 {}", "click Guest", "5", "click qc_btn_account");
        // player1 already exists from the server's data, so the bind is refused and nothing is
        // sent for op 6.
        run("type qc_edit_account player1", "type qc_edit_password secret99", "click qc_btn_login");
        assertEquals("Account name already taken", dialog());
        assertIdle();
        assertNull(opt(6));
        // Only the name is retyped; the password typed earlier is kept, and a name shaped like an
        // address binds as an e-mail.
        run("click Close", "type qc_edit_account newbie@mail.com", "click qc_btn_login");
        assertEquals("E-mail bound successfully", dialog());
        assertEquals(1, opt(6).getInt("Result"));
    }

    @Test
    public void thirdPartyBindFailures() throws JSONException {
        System.setProperty("signin.user", "alice");
        // Alice first gets attached to another user through a Facebook login, then the property is
        // cleared so the next sign-ins fail.
        run("3 {}", "click Facebook", "4");
        System.clearProperty("signin.user");
        run(PLAYER);
        run("5", "click qc_btn_facebook");
        // Facebook and Amazon sign-in failures end in retry toasts and clear the loading view.
        assertEquals(host.foreground().getString(R.string.qc_msg_fb_login_retry),
                ShadowToast.getTextOfLatestToast());
        assertIdle();
        run("click qc_btn_amazon");
        assertEquals(host.foreground().getString(R.string.qc_msg_amazon_login_retry),
                ShadowToast.getTextOfLatestToast());
        assertIdle();

        System.setProperty("signin.user", "alice");
        run("click qc_btn_facebook");
        assertEquals("This account is already bound to another user", dialog());
        assertEquals("Not bound", text(R.id.qc_txt_facebook_state));
        assertIdle();

        // This address yields the network-failure message for each request.
        setServer("http://127.0.0.1:9");
        run("click Close", "click qc_btn_facebook");
        assertEquals("Binding failed(network unavailable)", dialog());
        assertIdle();

        setServer("http://127.0.0.1:" + AccountServer.PORT);
        HttpClient.timeoutMillis = 300;
        // The 300 ms client timeout is shorter than the 1000 ms server delay, so the bind times
        // out.
        host.server().setDelayMillis(1000);
        run("click Close", "click qc_btn_facebook");
        assertEquals("Connection timed out, please try again", dialog());
        assertIdle();
        assertNull(opt(6));
    }

    @Test
    public void codeFailures() throws JSONException {
        run(PHONE);
        run("type qc_edit_code {code}", "click qc_btn_login", "5", "click qc_btn_phone", "click qc_btn_send_code");
        // Prefixing 1 to the real code makes a wrong code of the same digits plus one.
        run("type qc_edit_code 1" + host.server().lastCode("5550100"), "click qc_btn_unbind");
        assertEquals("Wrong verification code", dialog());
        assertTrue(host.foreground() instanceof UnBindPhoneActivity);
        assertIdle();

        setServer("http://127.0.0.1:9");
        run("click Close", "type qc_edit_code {code}", "click qc_btn_unbind");
        // With the server unreachable, unbinding reports -1 where binding reports network
        // unavailable, and the unbind screen stays in front.
        assertEquals("Unbinding failed(-1)", dialog());
        assertTrue(host.foreground() instanceof UnBindPhoneActivity);

        setServer("http://127.0.0.1:" + AccountServer.PORT);
        run("click Close", "back", "type qc_edit_email a@b.com", "click qc_btn_email_send_code");
        // Prefixing x gives a wrong e-mail code the same way.
        run("type qc_edit_email_code x" + host.server().lastCode("a@b.com"), "click qc_btn_email_bind");
        assertEquals("Wrong verification code", dialog());

        setServer("http://127.0.0.1:9");
        run("click Close", "click qc_btn_email_bind");
        assertEquals("Binding failed(network unavailable)", dialog());
        assertEquals("Not bound", text(R.id.qc_txt_email_state));
        // The failed e-mail bind leaves the earlier phone binding as it was.
        assertEquals("5550100", text(R.id.qc_txt_phone_state));
        assertNull(opt(6));
    }
}
