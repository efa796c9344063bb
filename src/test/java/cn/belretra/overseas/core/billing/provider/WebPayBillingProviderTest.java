/*
 * Runs WebPayBillingProvider.purchase once per case. The provider opens the payUrl from the extra
 * JSON as an activity and shows a dialog, and a click on that dialog queries the server for the
 * order state and answers through Results. Each case queues one server answer and expects a
 * "code|message" prefix: order states 20, 10, 30 and 40 give 10, 1110, 1130 and 1140, while a
 * refused query or an HTTP error gives 1102.
 */
package cn.belretra.overseas.core.billing.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.belretra.overseas.core.billing.ScriptedServer;
import cn.belretra.overseas.core.billing.callback.PurchaseCallback;
import cn.belretra.overseas.core.billing.model.BillingPlatform;
import cn.belretra.overseas.core.billing.model.PurchaseResult;

import com.lorvera.rhsdk.MNWSDK;
import com.zentelio.example.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebPayBillingProviderTest {

    @Test
    public void polledOrderStateDecidesTheAnswer() throws Exception {
        try (GameSession game = GameSession.overseas(); ScriptedServer server = new ScriptedServer()) {
            game.init();
            ScriptedServer.Results results = new ScriptedServer.Results();
            MNWSDK.getInstance().setSDKListener(results);
            // onSuccess is recorded as code -1 with a fixed message, so it can't be mistaken for
            // the code 10 that the first case expects.
            PurchaseCallback callback = new PurchaseCallback() {
                @Override
                public void onSuccess(PurchaseResult result, BillingPlatform platform) {
                    results.onResult(-1, "success callback");
                }

                @Override
                public void onError(int code, String msg) {
                    results.onResult(code, msg);
                }
            };
            WebPayBillingProvider provider = new WebPayBillingProvider();
            String[][] cases = {
                    {"200", "{\"tars_ret\":0,\"data\":{\"orderState\":20}}", "10|WebPay payment successful"},
                    {"200", "{\"tars_ret\":0,\"data\":{\"orderState\":10}}", "1110|WebPay payment pending"},
                    {"200", "{\"tars_ret\":0,\"data\":{\"orderState\":30}}", "1130|WebPay payment failed"},
                    {"200", "{\"tars_ret\":0,\"data\":{\"orderState\":40}}", "1140|WebPay payment transaction closed"},
                    {"200", "{\"tars_ret\":2002,\"errorMsg\":\"no order\"}", "1102|WebPay payment status unknown: UPay payment query failed, code: 2002"},
                    {"500", "{}", "1102|WebPay payment status unknown: UPay payment query failed: "},
            };
            // The button alternates between cases to show that positive and negative both lead to
            // the server query.
            int button = DialogInterface.BUTTON_POSITIVE;
            for (String[] c : cases) {
                server.answer(Integer.parseInt(c[0]), c[1]);
                provider.purchase(game.activity, "gem_100", 0, "MO-1", "u1", "{\"payUrl\":\"https://pay.example/checkout\"}", callback);
                // The payUrl from the JSON is opened as the data of the next started activity.
                assertEquals("https://pay.example/checkout", shadowOf(game.activity).getNextStartedActivity().getDataString());
                // Either button asks the server.
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
                button = button == DialogInterface.BUTTON_POSITIVE ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE;
                // On failure the message shows everything Results has received so far.
                assertTrue(c[2] + " / got " + results.list, results.await().startsWith(c[2]));
            }
            // Only the first request is inspected; the query posts the mergeOrderId passed to
            // purchase to /order/queryPayResult.
            assertTrue(server.requests.get(0).path.endsWith("/order/queryPayResult"));
            assertEquals("MO-1", server.requests.get(0).body.getString("mergeOrderId"));
        }
    }
}
