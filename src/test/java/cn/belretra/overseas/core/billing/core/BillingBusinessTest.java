/*
 * Drives BillingBusiness.paySuccess and payError against a ScriptedServer, then checks both the
 * confirmation request and the result sent to the SDK listener. Each scenario queues one scripted
 * answer, calls paySuccess, and awaits the next "code|message" entry from Results, where 10 means
 * success and 11 failure. Requests pile up in server.requests, so index n belongs to the nth
 * scenario. The order of scenarios matters: the UToken and the pay params registered through
 * MNWUtils.setmPayParams persist between calls and supply the fallback account and order ids.
 */
package cn.belretra.overseas.core.billing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.belretra.overseas.core.billing.ScriptedServer;
import cn.belretra.overseas.core.billing.model.BillingPlatform;
import cn.belretra.overseas.core.billing.model.PurchaseResult;

import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.utils.MNWUtils;
import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.example.GameSession;
import com.zentelio.minicore.util.EncryptUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class BillingBusinessTest {

    /**
     * Fixed package, product, token and invoice; accountId and profileId may be null to reach the
     * fallbacks, and productType 2 becomes "subs" while 0 becomes "inapp" in the tickets below.
     */
    private static PurchaseResult purchase(String accountId, String profileId, int productType) {
        PurchaseResult result = new PurchaseResult();
        result.setPackageName("com.game");
        result.setProductId("gem_100");
        result.setProductType(productType);
        result.setPurchaseToken("tok");
        result.setAccountId(accountId);
        result.setProfileId(profileId);
        result.setInvoiceId("inv-1");
        return result;
    }

    /**
     * The ticket travels URL-encoded in the orderInfoJson body field, so decoding it as UTF-8 and
     * parsing it gives the JSON the server received.
     */
    private static JSONObject ticket(ScriptedServer.Request request) throws Exception {
        return new JSONObject(URLDecoder.decode(request.body.getString("orderInfoJson"), "UTF-8"));
    }

    @Test
    public void ticketsAreSignedOnlyAConfirmedOrderPaysAndErrorsKeepTheirCode() throws Exception {
        try (GameSession game = GameSession.overseas(); ScriptedServer server = new ScriptedServer()) {
            game.init();
            ScriptedServer.Results results = new ScriptedServer.Results();
            // Results records every listener callback in arrival order, and await hands them back
            // one at a time.
            MNWSDK.getInstance().setSDKListener(results);
            UToken token = new UToken();
            token.setUserId("u9");
            // User id u9 is the accountNum fallback when a purchase carries no account id.
            MNWSDK.getInstance().updateUToken(token);
            MNWPayParams params = new MNWPayParams();
            // MO-7 becomes the mergeOrderId fallback only once these params are registered in the
            // second scenario.
            params.setOrderID("MO-7");

            // Google, ids from the purchase; subs; confirmed.
            server.answer(200, "{\"tars_ret\":0}");
            BillingBusiness.paySuccess(purchase("u1", "MO-1", 2), BillingPlatform.GOOGLE);
            assertEquals("10|purchase success", results.await());
            ScriptedServer.Request request = server.requests.get(0);
            assertTrue(request.path.endsWith("/json/order/overseaOrderConfirm"));
            assertEquals("12", request.headers.get("thirdchannelid"));
            // The authorization header is the MD5 of orderInfoJson and timestamp joined like a
            // query string plus a trailing key, so the test recomputes it from the request's own
            // body and timestamp header.
            assertEquals(EncryptUtil.md5("orderInfoJson=" + request.body.getString("orderInfoJson")
                    + "&timestamp=" + request.headers.get("timestamp") + "&login-key"), request.headers.get("authorization"));
            JSONObject t = ticket(request);
            // The comparison depends on field order: channel 12 and google_ch, then the purchase's
            // ids, with accountId sent as accountNum and profileId as mergeOrderId.
            assertEquals("{\"tenementId\":\"1001\",\"thirdChannelId\":\"12\",\"payMethod\":\"google_ch\",\"packageName\":\"com.game\","
                    + "\"productId\":\"gem_100\",\"productType\":\"subs\",\"purchaseToken\":\"tok\",\"accountNum\":\"u1\","
                    + "\"mergeOrderId\":\"MO-1\"}", t.toString());

            // No ids in the purchase: the user's id and the pay params' order; a refused order fails.
            MNWUtils.setmPayParams(params);
            server.answer(200, "{\"tars_ret\":2002,\"message\":\"order does not exist\"}");
            BillingBusiness.paySuccess(purchase(null, null, 0), BillingPlatform.GOOGLE);
            // A nonzero tars_ret inside an HTTP 200 is still a failure, and its message embeds the
            // whole OrderResponse.
            assertTrue(results.await().startsWith("11|purchase error:OrderResponse{tars_ret=2002"));
            t = ticket(server.requests.get(1));
            assertEquals("u9", t.getString("accountNum"));
            assertEquals("MO-7", t.getString("mergeOrderId"));
            assertEquals("inapp", t.getString("productType"));

            // No order anywhere: a made-up id; an answer without a body is not a confirmation.
            MNWUtils.setmPayParams(new MNWPayParams());
            server.answer(204, "");
            BillingBusiness.paySuccess(purchase(null, null, 0), BillingPlatform.GOOGLE);
            // A 204 with no body is reported as tars_ret -1 together with the HTTP code.
            assertTrue(results.await().startsWith("11|purchase error:OrderResponse{tars_ret=-1, code=204"));
            // With no profile id and no order in the pay params, the id is built as UNKNOWN_, a
            // number, then the purchase token.
            assertTrue(ticket(server.requests.get(2)).getString("mergeOrderId").matches("UNKNOWN_\\d+_tok"));

            // RuStore: its invoice; an HTTP error fails.
            server.answer(500, "{}");
            BillingBusiness.paySuccess(purchase("u1", "MO-1", 0), BillingPlatform.RUSTORE);
            assertTrue(results.await().startsWith("11|purchase error:code:500"));
            assertEquals("105", server.requests.get(3).headers.get("thirdchannelid"));
            // The RuStore ticket uses channel 105, rustore_ch and the invoice id, and drops the
            // package, product, token and account fields.
            assertEquals("{\"tenementId\":\"1001\",\"thirdChannelId\":\"105\",\"payMethod\":\"rustore_ch\",\"invoiceId\":\"inv-1\","
                    + "\"productType\":\"inapp\"}", ticket(server.requests.get(3)).toString());

            // Web pay has no ticket.
            server.answer(200, "{\"tars_ret\":1018}");
            BillingBusiness.paySuccess(purchase("u1", "MO-1", 0), BillingPlatform.WEBPAY);
            assertTrue(results.await().startsWith("11|"));
            // A request is still sent for web pay, but its orderInfoJson is empty.
            assertEquals("", server.requests.get(4).body.getString("orderInfoJson"));

            // A client-side error keeps its code.
            BillingBusiness.payError(1101, "cancelled");
            // payError passes the caller's code and message through inside a JSON message under
            // listener code 11.
            assertEquals("11|{\"code\":1101,\"msg\":\"cancelled\"}", results.await());
        }
    }
}
