/*
 * Checks how LorveRaOrderUtils builds, signs and sends a create-order request, with a
 * ScriptedServer that scripts replies and records each request. The sort-and-encode helper is
 * checked on its own first. Then a web-pay order is created, and its recorded body is signed again
 * here to match its sign field. Last, the same params with another pay platform are sent to a
 * server that refuses the order.
 */
package com.lorvera.rhsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.belretra.overseas.core.billing.ScriptedServer;

import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.example.GameSession;
import com.zentelio.open.login.util.JsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LorveRaOrderUtilsTest {

    @Test
    public void ordersAreSignedOverTheSortedEncodedFieldsAndThePayKey() throws Exception {
        try (GameSession game = GameSession.overseas(); ScriptedServer server = new ScriptedServer()) {
            game.init();
            TreeMap<String, String> map = new TreeMap<>();
            map.put("b", "x y");
            map.put("a", "1&2");
            map.put("c", null);
            // Values are URL-encoded (& becomes %26, a space becomes +). A null value becomes
            // empty, and the pay key follows the last &.
            assertEquals("a=1%262&b=x+y&c=&pay-key", MNWUtils.payParamsSortFormat(map, "UTF-8"));

            UToken token = new UToken();
            token.setUserId("u1");
            MNWSDK.getInstance().updateUToken(token);
            MNWPayParams params = JsonUtils.fromJson("{\"payPlatform\":7,\"productId\":\"gem_100\",\"productName\":\"Gems\","
                    + "\"price\":6,\"cpOrderId\":\"cp-1\",\"roleId\":\"r1\",\"attach\":\"cp-data\",\"extension\":\"pre-1\"}", MNWPayParams.class);

            // Web pay (UPay): its channel, an out-of-app order, CNY by default, amount from the price in yuan.
            server.answer(200, "{\"tars_ret\":0,\"data\":{\"mergeOrderId\":\"MO-1\",\"cpOrderId\":\"cp-1\",\"content\":\"\"}}");
            // With tars_ret 0 the reply's data becomes the returned order, so its mergeOrderId
            // comes back.
            assertEquals("MO-1", LorveRaOrderUtils.getOrder(params).getMergeOrderId());
            JSONObject body = server.requests.get(0).body;
            assertTrue(server.requests.get(0).path.endsWith("/json/order/createOrder"));
            // Copies the recorded body into a TreeMap so the fields can be signed again in sorted
            // order.
            TreeMap<String, String> signed = new TreeMap<>();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                signed.put(key, body.getString(key));
            }
            // thirdChannelId and componentId are taken out before signing again, like sign itself,
            // because the sign assertion below only holds over the remaining fields.
            assertEquals("1011", signed.remove("thirdChannelId"));
            assertEquals("16", signed.remove("componentId"));
            String sign = signed.remove("sign");
            assertEquals("[accountNum, amount, attach, cpOrderId, cpUserId, currency, extension, orderDesc, orderType, payExp, "
                    + "payMethod, productCode, productCount, productName, productPrice, timestamp]", signed.keySet().toString());
            assertEquals(EncryptUtils.md5(MNWUtils.payParamsSortFormat(signed, "UTF-8")).toLowerCase(), sign);
            // The game's pass-through data and the pre-order extension each go under their own name.
            assertEquals("cp-data|pre-1", signed.get("attach") + "|" + signed.get("extension"));
            // The price 6 is sent as amount 600, that is 6 × 100. accountNum is the token's user
            // u1, and cpUserId is the role id.
            assertEquals("upay_wallet_ch|outapp|CNY|600|u1|r1", signed.get("payMethod") + "|" + signed.get("orderType") + "|"
                    + signed.get("currency") + "|" + signed.get("amount") + "|" + signed.get("accountNum") + "|" + signed.get("cpUserId"));

            // Google: the user plugin's channel, no order type; a refused order gives none.
            params.setPayPlatform(4);
            server.answer(200, "{\"tars_ret\":2099,\"errorMsg\":\"channel\"}");
            // A non-zero tars_ret gives null instead of an order, and the request is still
            // recorded, as the second one.
            assertNull(LorveRaOrderUtils.getOrder(params));
            body = server.requests.get(1).body;
            assertEquals("11|google_ch", body.getString("thirdChannelId") + "|" + body.getString("payMethod"));
            assertFalse(body.has("orderType"));
        }
    }
}
