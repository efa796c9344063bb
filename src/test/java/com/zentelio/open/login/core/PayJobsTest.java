/*
 * Drives the example game through GameSession and its backend to check the pay, sale-product,
 * cheat-report and event-report jobs under Robolectric. Each test opens an overseas session in
 * try-with-resources and runs init, and most tests log in as a tourist first. Jobs sent with
 * game.call have their response read at once, while jobs sent with game.activity.request are later
 * awaited with game.await or checked as still unanswered. Report checks read back the log lines
 * kept under the MiniAttributionApi tag.
 */
package com.zentelio.open.login.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.lorvera.rhsdk.utils.MNWUtils;
import com.zentelio.minicore.util.cache.SimplePreference;
import com.zentelio.example.GameSession;
import com.zentelio.open.login.module.CallInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Builds pay JSON with a fixed product name, an amount of 99 USD and role Hero on server s1.
     * productId and cpOrderId are pasted in unescaped, so they must hold no quote or backslash.
     * remark goes through JSONObject.quote, so it may itself carry JSON, as web pay's payUrl does.
     * pay(4, "gem_100", "cp-g1", "") ends in "serverId":"s1","remark":"".
     */
    private static String pay(int platform, String productId, String cpOrderId, String remark) {
        return "{\"payPlatform\":" + platform + ",\"productId\":\"" + productId + "\",\"productName\":\"Gems\","
                + "\"productDesc\":\"100 gems\",\"amount\":99,\"currency\":\"USD\",\"cpOrderId\":\"" + cpOrderId + "\","
                + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"remark\":" + JSONObject.quote(remark) + "}";
    }

    /** Logs the tourist in; answers its token JSON. */
    private static JSONObject login(GameSession game) throws Exception {
        // The argument is a JSON string literal, hence the inner quotes. A non-zero code fails the
        // test here. The result is the token JSON whose userId and isLogin fields the report test
        // reads.
        CallInfo answer = game.call("kMNWLogin", "\"Tourists\"");
        assertEquals(0, answer.getResponse().getCode());
        return new JSONObject(answer.getResponse().getResult());
    }

    /**
     * Each message ends with a newline, so a caller can match adjacent log lines as one substring,
     * as the sdkLogin check does.
     */
    private static String attribution() {
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiniAttributionApi")) {
            logs.append(item.msg).append('\n');
        }
        return logs.toString();
    }

    @Test
    public void googlePayAnswersUnpaidUnlessTheStoreDeliversThenTheBackendConfirms() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            login(game);
            // With no purchase readied, the pay answers code 11 with inner msg code 1101, yet an
            // order id starting with MO is already held.
            CallInfo unpaid = game.call("kMNWUnionPay", pay(4, "gem_100", "cp-g1", ""));
            assertEquals(11, unpaid.getResponse().getCode());
            assertEquals(1101, new JSONObject(unpaid.getResponse().getMsg()).getInt("code"));
            assertTrue(MNWUtils.getmPayParams().getOrderID().startsWith("MO"));

            // After deliverNextPurchase, a second pay needs a new cpOrderId and must answer 0.
            BillingClient.deliverNextPurchase("token-1");
            assertEquals(0, game.call("kMNWUnionPay", pay(4, "gem_100", "cp-g2", "")).getResponse().getCode());
            String orderId = MNWUtils.getmPayParams().getOrderID();
            // getmPayParams is read right after the second pay, so the showSwitchPayment line must
            // name that order.
            assertTrue(attribution().contains("showSwitchPayment|OrderInfoBean{orderID='" + orderId + "'"));
        }
    }

    @Test
    public void webPayOpensTheUrlAndAnswersFromThePolledOrderState() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            login(game);
            // Each row is {orderState posted to payNotify, expected code, expected inner msg code
            // or 0 to skip}. State 20 must answer 0, and state 40 must answer 11 with inner code
            // 1140. Both rows share one login.
            int[][] cases = {{20, 0, 0}, {40, 11, 1140}};
            for (int[] c : cases) {
                CallInfo request = game.activity.request("kMNWUnionPay",
                        pay(7, "gem_100", "cp-w" + c[0], "{\"payUrl\":\"https://pay.example/checkout\"}"));
                Intent browser = null;
                // Polls at most 500 rounds of 10 ms, about 5 s, and stops at the first activity
                // the pay starts.
                for (int i = 0; i < 500 && browser == null; i++) {
                    GameSession.idle(10);
                    browser = shadowOf(game.activity).getNextStartedActivity();
                }
                assertEquals("https://pay.example/checkout", browser.getDataString());
                // The backend learns the order state before the dialog's positive button is
                // tapped, and the request is awaited for up to 10 s only after that tap.
                notifyPayment(MNWUtils.getmPayParams().getOrderID(), c[0]);
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                CallInfo answer = game.await(a -> a == request && a.getResponse() != null, 10_000);
                assertEquals(c[1], answer.getResponse().getCode());
                if (c[2] != 0) {
                    assertEquals(c[2], new JSONObject(answer.getResponse().getMsg()).getInt("code"));
                }
            }
        }
    }

    /** The web pay channel tells the backend how the payment ended. */
    private static void notifyPayment(String mergeOrderId, int state) throws Exception {
        // Posts synchronously on the test thread. mergeOrderId is concatenated unescaped.
        // try-with-resources closes the response, and tars_ret must be 0.
        RequestBody body = RequestBody.create("{\"mergeOrderId\":\"" + mergeOrderId + "\",\"orderState\":" + state + "}",
                MediaType.parse("application/json"));
        Request request = new Request.Builder().url(GameSession.backend().url() + "/json/order/payNotify").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(0, new JSONObject(response.body().string()).getInt("tars_ret"));
        }
    }

    @Test
    public void payWithoutLoginOrForAProductTheStoreDoesNotKnowFails() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // Before login, the code and msg are compared as one string, "11" plus the exact msg
            // JSON.
            CallInfo noLogin = game.call("kMNWUnionPay", pay(4, "gem_100", "cp-n1", ""));
            assertEquals("11 {\"code\":502,\"msg\":\"create order failed\"}",
                    noLogin.getResponse().getCode() + " " + noLogin.getResponse().getMsg());
            login(game);
            // After login, a productId the store lacks answers 11 with inner code 1102, and the
            // msg names the product and statusCode=2.
            CallInfo unknown = game.call("kMNWUnionPay", pay(4, "No Such Product", "cp-n2", ""));
            assertEquals(11, unknown.getResponse().getCode());
            JSONObject failure = new JSONObject(unknown.getResponse().getMsg());
            assertEquals(1102, failure.getInt("code"));
            assertTrue(failure.getString("msg").contains("productId=No Such Product,statusCode=2"));
        }
    }

    @Test
    public void saleProductsAreTheStoresMappedAndAnEmptyListGetsNoReply() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // With one known id and one unknown id the answer is still 0. The unknown id appears
            // only in msg, and the list keeps just gem_100.
            CallInfo products = game.call("kMNWQuerySaleProducts", "{\"productIds\":[\"gem_100\",\"No Such\"],\"platform\":1}");
            assertEquals(0, products.getResponse().getCode());
            assertTrue(products.getResponse().getMsg().contains("productId=No Such"));
            JSONArray list = new JSONArray(products.getResponse().getResult());
            assertEquals(1, list.length());
            JSONObject gem = list.getJSONObject(0);
            // All six fields are joined with | so one assertion shows every mismatch. amount reads
            // as the int 99 while formattedPrice shows $0.99.
            assertEquals("gem_100|inapp|99|USD|$0.99|offer-gem_100", gem.getString("productId") + "|" + gem.getString("type")
                    + "|" + gem.getInt("amount") + "|" + gem.getString("currency") + "|" + gem.getString("formattedPrice")
                    + "|" + gem.getString("offerToken"));

            // An empty productIds list gets no answer, and the response is still null after 200
            // ms.
            CallInfo empty = game.activity.request("kMNWQuerySaleProducts", "{\"productIds\":[]}");
            GameSession.idle(200);
            assertNull(empty.getResponse());
        }
    }

    @Test
    public void loginCheatAndEventReportsReachAttribution() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // The same device both times: wait until its id is made and kept.
            for (int i = 0; i < 500 && TextUtils.isEmpty(SimplePreference.getString("KEY_OVERSEA_DEVICES_ID", "", game.activity)); i++) {
                GameSession.idle(10);
            }
            JSONObject first = login(game);
            JSONObject second = login(game);
            // The cheat report reuses the pay JSON. Neither report is awaited, so the test idles
            // 100 ms before reading the log.
            game.activity.request("kMNWCheatReport", pay(4, "gem_100", "cp-c1", ""));
            game.activity.request("kMNWEventReport", "{\"eventId\":\"level_up\",\"eventAct\":\"5\",\"eventJson\":\"{\\\"lv\\\":5}\"}");
            GameSession.idle(100);
            String logs = attribution();
            // 1 for a new user, 2 for a returning one: the device's tourist returns at the second login.
            assertTrue(second.getBoolean("isLogin"));
            // The two sdkLogin lines are joined by \n, so they must be adjacent and in login
            // order. The first line's type follows that login's own isLogin. Passing logs as the
            // message prints the whole log on failure.
            assertTrue(logs, logs.contains("sdkLogin|userId:" + first.getString("userId") + ", type:" + (first.getBoolean("isLogin") ? 2 : 1)
                    + "\nsdkLogin|userId:" + second.getString("userId") + ", type:2\n"));
            assertTrue(logs, logs.contains("productName='Gems', productId='gem_100'"));
            // pay() sets no server name, and roleServiceName must show as the text 'null'.
            assertTrue(logs, logs.contains("roleName='Hero', roleServiceId='s1', roleServiceName='null', orderType='2'}"));
            // eventJson is sent as an escaped string and must appear unescaped in the log.
            assertTrue(logs, logs.contains("level_up, 5, {\"lv\":5}"));
        }
    }
}
