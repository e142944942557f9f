/*
 * Drives the game's Unity bridge through UnityHost text commands and checks the messages it sends
 * back to Unity and the Facebook events it logs. Each command is an operation number with an
 * optional argument, and every result is read back from UnityPlayer.sent. Store queries,
 * purchases, owned-order reports and server-side verification are covered, as well as event
 * logging. The store only completes a purchase after StandInStore.setPaying(true), and
 * verification needs login() first.
 */
package com.tencent.tmgp.Robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.android.billingclient.api.StandInStore;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private final UnityHost host = new UnityHost();

    /**
     * Each test starts from a launched host that has run the same command sequence, which ends by
     * clicking Accept. The logged events are cleared so a test sees only the events it causes.
     */
    @Before
    public void setUp() {
        host.launch();
        host.run("0 R");
        host.run("2 EN");
        host.run("1");
        host.run("click Accept");
        AppEventsLogger.logged.clear();
    }

    @After
    public void tearDown() {
        // Passing an empty object switches Facebook debug and APP_EVENTS logging off again, as
        // fbLogStateToggles shows, so one test's setting does not carry into the next.
        host.run("12 {}");
    }

    /** Results sent to Unity for an op, each as {"Result":..,"Extra":"..."}. */
    private static List<JSONObject> results(int op) throws Exception {
        // Results are wrapped twice: a sent line looks like
        // R.OptCode({"OptCode":7,"Extra":"<result JSON>"}). The result's own Extra is a JSON
        // string as well, and info() parses it.
        List<JSONObject> out = new ArrayList<>();
        // The loop reads a snapshot of the sent list, in the order the lines were sent.
        for (String line : new ArrayList<>(UnityPlayer.sent)) {
            if (line.startsWith("R.OptCode(")) {
                // substring(10, ...) removes the 10-character prefix "R.OptCode(" and the closing
                // parenthesis, which leaves the message object.
                JSONObject msg = new JSONObject(line.substring(10, line.length() - 1));
                if (msg.getInt("OptCode") == op) {
                    out.add(new JSONObject(msg.getString("Extra")));
                }
            }
        }
        return out;
    }

    private static JSONObject last(int op) throws Exception {
        List<JSONObject> all = results(op);
        // Fails the test with the operation number when nothing was sent for it, instead of
        // throwing an index error.
        assertFalse("no OptCode " + op, all.isEmpty());
        return all.get(all.size() - 1);
    }

    private static JSONObject info(JSONObject result) throws Exception {
        return new JSONObject(result.getString("Extra"));
    }

    private String buy(String sku) throws Exception {
        host.run("7 " + sku);
        // Returns the purchase as the raw JSON string the bridge reported. Tests pass that string
        // back unchanged with command 11 to verify it. If this purchase sent no Purchase result,
        // this returns an earlier one.
        return last(QCSDKFuncOpt.Purchase).getString("Extra");
    }

    private void login() {
        // The typed credentials match the account that AccountServer.reset seeds, so this login
        // succeeds against the account server.
        host.run("3 {}");
        host.run("click Sign in with account");
        host.run("type qc_edit_account player1");
        host.run("type qc_edit_password pass1234");
        host.run("click qc_btn_login");
    }

    @Test
    public void querySkuFindsBothTypes() throws Exception {
        // "nope" is not returned, and the found items keep the order of the request. Each array
        // entry is itself a JSON string.
        host.run("10 [\"robot.gems.60\",\"robot.vip.month\",\"nope\"]");
        JSONObject r = last(QCSDKFuncOpt.QuerySku);
        assertEquals(1, r.getInt("Result"));
        JSONArray found = info(r).getJSONArray("Extra");
        assertEquals(2, found.length());
        assertEquals("robot.gems.60", new JSONObject(found.getString(0)).getString("productId"));
        assertEquals("robot.vip.month", new JSONObject(found.getString(1)).getString("productId"));
    }

    @Test
    public void querySkuNoneFoundFails() throws Exception {
        host.run("10 [\"a\",\"b\"]");
        JSONObject r = last(QCSDKFuncOpt.QuerySku);
        // Result 2 marks a failed query. Extra lists every requested id followed by a comma, so
        // ["a","b"] gives "a,b,".
        assertEquals(2, r.getInt("Result"));
        assertEquals("a,b,", info(r).getString("Extra"));
    }

    @Test
    public void paidPurchaseReported() throws Exception {
        StandInStore.setPaying(true);
        host.run("7 robot.gems.60");
        JSONObject r = last(QCSDKFuncOpt.Purchase);
        assertEquals(1, r.getInt("Result"));
        JSONObject p = info(r);
        assertEquals("robot.gems.60", p.getString("sku"));
        // Only non-emptiness is checked, because the token and order id differ on each run.
        assertFalse(p.getString("purchase_token").isEmpty());
        assertFalse(p.getString("order_id").isEmpty());
    }

    @Test
    public void verifyConsumesInapp() throws Exception {
        StandInStore.setPaying(true);
        String first = buy("robot.gems.60");
        login();
        host.run("11 " + first);
        JSONObject r = last(QCSDKFuncOpt.BuyGoodsSuc);
        assertEquals(1, r.getInt("Result"));
        // State 2 is reported for a verified in-app item, while a subscription reports 1.
        assertEquals(2, info(r).getInt("State"));
        assertEquals(new JSONObject(first).getString("order_id"),
                new JSONObject(info(r).getString("Extra")).getString("order_id"));
        host.run("8");
        // After verification the item is no longer reported as owned, and buying it again creates
        // a new order.
        assertTrue(results(QCSDKFuncOpt.SupOrder).isEmpty());
        String again = buy("robot.gems.60");
        assertNotEquals(new JSONObject(first).getString("order_id"), new JSONObject(again).getString("order_id"));
    }

    @Test
    public void verifyAcknowledgesSubscription() throws Exception {
        StandInStore.setPaying(true);
        String sub = buy("robot.vip.month");
        login();
        host.run("11 " + sub);
        JSONObject r = last(QCSDKFuncOpt.BuyGoodsSuc);
        assertEquals(1, r.getInt("Result"));
        assertEquals(1, info(r).getInt("State"));
        host.run("7 robot.vip.month");
        // Buying the verified subscription again sends no second Purchase result. The bridge
        // reports it as an owned order instead.
        assertEquals(1, results(QCSDKFuncOpt.Purchase).size());
        assertEquals("robot.vip.month", info(last(QCSDKFuncOpt.SupOrder)).getString("sku"));
    }

    @Test
    public void supOrderReportsOwned() throws Exception {
        StandInStore.setPaying(true);
        buy("robot.gems.60");
        buy("robot.vip.month");
        host.run("8");
        List<JSONObject> sup = results(QCSDKFuncOpt.SupOrder);
        // Both unverified purchases are still owned, so command 8 reports one SupOrder per
        // purchase, each with state 7.
        assertEquals(2, sup.size());
        List<String> skus = new ArrayList<>();
        for (JSONObject r : sup) {
            assertEquals(7, info(r).getInt("state"));
            skus.add(info(r).getString("sku"));
        }
        assertTrue(skus.containsAll(Arrays.asList("robot.gems.60", "robot.vip.month")));
    }

    @Test
    public void purchaseFailures() throws Exception {
        host.run("7 robot.gems.60");
        // Without setPaying(true) the store does not pay. The sku is still echoed in the error
        // result and no Purchase result is sent.
        JSONObject unpaid = last(QCSDKFuncOpt.ErrorPurchaseOpt);
        assertEquals(-1, unpaid.getInt("Result"));
        assertEquals("robot.gems.60", info(unpaid).getString("sku"));
        assertTrue(results(QCSDKFuncOpt.Purchase).isEmpty());

        host.run("7 nope");
        JSONObject unknown = last(QCSDKFuncOpt.UnFindGoods);
        assertEquals(-1, unknown.getInt("Result"));
        // An unknown sku gets a separate operation, and its result carries no sku.
        assertFalse(info(unknown).has("sku"));

        StandInStore.setPaying(true);
        buy("robot.gems.60");
        buy("robot.gems.300");
        host.run("7 robot.gems.60");
        // The third purchase targets an item that is still owned and not yet verified, so the
        // Purchase count stays at 2 and one SupOrder reports the held order.
        assertEquals(2, results(QCSDKFuncOpt.Purchase).size());
        List<JSONObject> sup = results(QCSDKFuncOpt.SupOrder);
        assertEquals(1, sup.size());
        assertEquals("robot.gems.60", info(sup.get(0)).getString("sku"));
        assertEquals(7, info(sup.get(0)).getInt("state"));
    }

    @Test
    public void verifyRefusals() throws Exception {
        StandInStore.setPaying(true);
        String gems = buy("robot.gems.60");
        // Without a login, verification is refused with the first error.
        host.run("11 " + gems);
        assertEquals(1, results(QCSDKFuncOpt.ErrorPurchaseOpt).size());

        login();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        String server = meta.getString("qc_sdk_server");
        // Redirecting the qc_sdk_server metadata makes the verification request fail. The original
        // value is restored right after, so the next step reaches the real server.
        meta.putString("qc_sdk_server", "http://127.0.0.1:9");
        host.run("11 " + gems);
        assertEquals(2, results(QCSDKFuncOpt.ErrorPurchaseOpt).size());
        meta.putString("qc_sdk_server", server);

        host.run("11 " + gems);
        assertEquals(1, results(QCSDKFuncOpt.BuyGoodsSuc).size());
        // Verifying the same order a second time is refused, which raises the error count to 3.
        host.run("11 " + gems);
        assertEquals(3, results(QCSDKFuncOpt.ErrorPurchaseOpt).size());

        String more = buy("robot.gems.300");
        // Resetting the server drops the session created by login(), so verifying the new order is
        // refused while the success count stays at 1.
        host.server().reset();
        host.run("11 " + more);
        JSONObject refused = last(QCSDKFuncOpt.ErrorPurchaseOpt);
        assertEquals(4, results(QCSDKFuncOpt.ErrorPurchaseOpt).size());
        assertEquals(-1, refused.getInt("Result"));
        assertEquals("robot.gems.300", info(refused).getString("sku"));
        assertEquals(1, results(QCSDKFuncOpt.BuyGoodsSuc).size());
    }

    @Test
    public void fbLogStateToggles() {
        host.run("12 {\"State\":true}");
        assertTrue(FacebookSdk.isDebugEnabled());
        assertTrue(FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS));
        // A payload without State counts as false and disables both settings again.
        host.run("12 {}");
        assertFalse(FacebookSdk.isDebugEnabled());
        assertFalse(FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS));
    }

    @Test
    public void fbActivateLogged() {
        host.run("13");
        // Command 13 logs exactly one event, the app activation.
        assertEquals(Arrays.asList("fb_mobile_activate_app"), AppEventsLogger.logged);
    }

    @Test
    public void purchaseEventLogged() {
        host.run("15 {\"price\":0.99,\"currency\":\"USD\",\"sku\":\"robot.gems.60\"}");
        assertEquals(Arrays.asList("fb_mobile_purchase"), AppEventsLogger.logged);
    }

    @Test
    public void appEventLogged() {
        host.run("16 {\"event_name\":\"level_up\",\"params\":{\"level\":3}}");
        assertEquals(Arrays.asList("level_up"), AppEventsLogger.logged);
    }

    @Test
    public void customEventLogged() {
        host.run("17 {\"event_name\":\"boss\",\"value\":2.5,\"params\":{\"id\":7}}");
        assertEquals(Arrays.asList("boss"), AppEventsLogger.logged);
    }

    @Test
    public void incompleteEventsNotLogged() {
        // Each payload lacks something a logged event needs: a currency, a valid currency, price
        // and sku, event_name, a value, or valid JSON. No event is logged for any of them.
        host.run("15 {\"price\":0.99,\"sku\":\"robot.gems.60\"}");
        host.run("15 {\"price\":0.99,\"currency\":\"??\"}");
        host.run("15 {\"currency\":\"USD\"}");
        host.run("16 {\"params\":{}}");
        host.run("17 {\"event_name\":\"boss\"}");
        host.run("17 oops");
        assertTrue(AppEventsLogger.logged.isEmpty());
    }
}
