/*
 * Tests the bridge between the Unity host and the SDK. It covers op-code dispatch, the
 * privacy-consent step of init, language switching and how open screens redraw, and how activity
 * lifecycle and results are passed to the platform. setUp launches the host, clears the recorded
 * app events and sends op 0, but it leaves init and language to each test. result gives the newest
 * Result for an op, said looks for an exact R.InfoPopWindow message, and texts and loginRows
 * collect the visible labels on the login page.
 */
package com.tencent.tmgp.Robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.Login2Activity;
import com.privirix.qcsdk.account.ActivityResultDispatcher;
import com.privirix.qcsdk.account.LoginManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final UnityHost host = new UnityHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        host.launch();
        // AppEventsLogger.logged is static, so events logged by earlier tests must be cleared
        // before counting.
        AppEventsLogger.logged.clear();
        host.run("0 R");
    }

    @After
    public void tearDown() {
        System.clearProperty("signin.user");
    }

    private static int result(int op) throws JSONException {
        for (int i = UnityPlayer.sent.size() - 1; i >= 0; i--) {
            String m = UnityPlayer.sent.get(i);
            if (m.startsWith("R.OptCode(")) {
                JSONObject o = new JSONObject(m.substring(10, m.length() - 1));
                if (o.getInt("OptCode") == op) {
                    return new JSONObject(o.getString("Extra")).getInt("Result");
                }
            }
        }
        // 0 means no reply yet; the consent test relies on this to show init has not answered
        // while the dialog waits.
        return 0;
    }

    private static boolean said(String msg) {
        return UnityPlayer.sent.contains("R.InfoPopWindow(" + msg + ")");
    }

    /**
     * Depth first in child order, collecting TextViews that are visible. Visibility is checked
     * only on TextViews, so children of a hidden ViewGroup are still visited, while hidden labels
     * are skipped.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private List<String> loginRows() {
        return texts(host.foreground().findViewById(R.id.center_field), new ArrayList<String>());
    }

    private String savedLanguage() {
        // The chosen language is stored in default shared preferences under qc_language_change, or
        // null when none was saved.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("qc_language_change", null);
    }

    @Test
    public void initAsksConsentOnceThenSucceeds() throws Exception {
        assertTrue(said("Unity To Android绑定成功"));
        // READ_PHONE_STATE is granted up front, so WRITE_EXTERNAL_STORAGE should be the only
        // permission init asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host.run("1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私政策", shadowOf(dialog).getTitle().toString());
        // While the consent dialog is open, init has not replied yet.
        assertEquals(0, result(1));
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(shadowOf(host.main()).getLastRequestedPermission().requestedPermissions));

        host.run("click 同意");
        assertTrue(said("隐私协议已同意"));
        assertEquals(1, result(1));
        // Accepting logs exactly one activated-app event.
        assertEquals(List.of(AppEventsConstants.EVENT_NAME_ACTIVATED_APP), AppEventsLogger.logged);

        // A second init after consent must succeed at once and show no new dialog, so acceptance
        // is remembered.
        UnityPlayer.sent.clear();
        host.run("1");
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(said("隐私协议已同意"));
        assertEquals(1, result(1));
    }

    @Test
    public void declinedConsentFailsInitAndIsAskedAgain() throws Exception {
        host.run("1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Declining makes init fail with Result 2 and logs no event. The next init builds a new
        // dialog, so the refusal is not remembered.
        host.run("click 拒绝");
        assertTrue(said("Error: 隐私协议检查失败"));
        assertEquals(2, result(1));
        assertTrue(AppEventsLogger.logged.isEmpty());

        host.run("1");
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void unreadableConfigFailsInit() throws Exception {
        // Calls init directly with an empty config object; it must fail with Result 2 and never
        // reach the consent dialog.
        QCPlatform.getInstance().init(host.main(), new JSONObject(), SDKCallbackImpl.sharedInstance);
        host.settle();
        assertTrue(said("Error: SDK初始化失败"));
        assertEquals(2, result(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginPageFollowsInitLoginParams() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("qc_sdk_server", "http://127.0.0.1:9");
        host.run("2 EN");
        host.run("1");
        host.run("click Accept");
        host.run("3 {}");
        assertTrue(host.foreground() instanceof Login2Activity);
        // With the server address unreachable, the page shows just the Google and account rows,
        // and under_or_linear stays hidden.
        assertEquals(List.of("Sign in with Google", "Sign in with account"), loginRows());
        assertEquals(View.GONE, host.foreground().findViewById(R.id.under_or_linear).getVisibility());
    }

    @Test
    public void languageSwitchRedrawsOpenScreen() {
        host.run("2 EN");
        assertTrue(said("SDK设置语言成功"));
        host.run("1");
        assertEquals("Privacy policy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        host.run("click Accept");
        host.run("3 {}");
        assertEquals("Sign in with account", loginRows().get(0));

        int toasts = ShadowToast.shownToastCount();
        // Switching language while the login page is open must save the new locale and relabel the
        // page at once, without any toast.
        host.run("2 CNT");
        assertEquals("zh_TW", savedLanguage());
        assertEquals(List.of("使用帳號登入", "使用 Google 登入"), loginRows().subList(0, 2));
        host.run("2 CNS");
        assertEquals("使用账号登录", loginRows().get(0));
        assertEquals(toasts, ShadowToast.shownToastCount());
        host.run("2 EN");
        assertEquals("Sign in with account", loginRows().get(0));

        // The password page also redraws when the language changes, and going back shows the login
        // page in the newer language.
        host.run("click Sign in with account");
        assertEquals("Log in", ((TextView) host.foreground().findViewById(R.id.qc_btn_login)).getText().toString());
        host.run("2 CNS");
        assertEquals("登录", ((TextView) host.foreground().findViewById(R.id.qc_btn_login)).getText().toString());
        host.run("back");
        assertEquals("使用账号登录", loginRows().get(0));

        UnityPlayer.sent.clear();
        // An unknown language code fails, keeps the saved zh_CN and leaves the screen unchanged.
        host.run("2 XX");
        assertTrue(said("SDK设置语言失败，不存在对应语言枚举"));
        assertEquals("zh_CN", savedLanguage());
        assertEquals("使用账号登录", loginRows().get(0));
    }

    @Test
    public void unknownOpCodeAnswersError() {
        host.run("99 x");
        assertTrue(said("Error: 未知操作码: [99]"));
    }

    @Test
    public void activityUsesSavedLanguage() {
        // A newly created MainActivity picks up the language saved in preferences before it is
        // created.
        assertEquals("拒绝", host.main().getString(R.string.qc_btn_disagree));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("qc_language_change", "zh_TW").commit();
        Activity next = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("拒絕", next.getString(R.string.qc_btn_disagree));
    }

    @Test
    public void lifecycleReachesPlatform() throws Exception {
        host.run("1");
        host.run("click 同意");
        host.run("3 {}");
        // With a login pending, the first back press keeps the login page and clears the flag, and
        // the second returns to MainActivity.
        LoginManager.instance.setLoginPending(true);
        host.run("back");
        assertTrue(host.foreground() instanceof Login2Activity);
        assertFalse(LoginManager.instance.isLoginPending());
        host.run("back");
        assertSame(host.main(), host.foreground());

        // A sign-in result delivered to MainActivity.onActivityResult with request code RC_SIGN_IN
        // and a user extra must end in a successful op 3 reply.
        host.main().onActivityResult(ActivityResultDispatcher.RC_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra("user", "gina"));
        host.settle();
        assertEquals(1, result(3));

        host.run("10 [\"robot.gems.60\"]");
        assertEquals(1, result(10));
        // Creating and destroying a second MainActivity makes the same op 10 call fail with Result
        // 2, so that activity's destroy reaches the platform.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        host.run("10 [\"robot.gems.60\"]");
        assertEquals(2, result(10));
    }
}
