/*
 * Signs in with each platform through game.call and reads the ticket that OverseasRoutes recorded
 * for that sign-in or binding. ticketOf requires each call to add exactly one ticket and returns
 * that one, so the checks only look at the key sets and at a few values per platform.
 */
package cn.belretra.overseas.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zentelio.backend.OverseasRoutes;
import com.zentelio.example.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Set;

/** The ticket each platform's sign-in and binding sends to authV2/thirdLogin and authV2/thirdBind. */
@RunWith(RobolectricTestRunner.class)
public class ThirdTicketsTest {

    private static JsonObject ticketOf(GameSession game, String fun, String param) {
        // Taking the size before the call makes index before the ticket this call added; param
        // labels the assertion when the count is wrong.
        int before = OverseasRoutes.TICKETS.size();
        game.call(fun, param);
        assertEquals(param, before + 1, OverseasRoutes.TICKETS.size());
        return OverseasRoutes.TICKETS.get(before);
    }

    /**
     * Zalo's auth code must end with a dot and the unpadded base64url SHA-256 of the ASCII
     * verifier, which ties the verifier that was sent to the code.
     */
    private static void assertZaloPkce(JsonObject ticket) throws Exception {
        String code = ticket.get("authCode").getAsString();
        byte[] sha = MessageDigest.getInstance("SHA-256")
                .digest(ticket.get("codeVerifier").getAsString().getBytes(StandardCharsets.US_ASCII));
        assertTrue(code.endsWith("." + Base64.getUrlEncoder().withoutPadding().encodeToString(sha)));
    }

    @Test
    public void eachPlatformSendsItsTicket() throws Exception {
        OverseasRoutes.forgetThirdAccounts();
        try (GameSession game = GameSession.overseas()) {
            game.init();
            JsonObject vk = ticketOf(game, "kMNWLogin", "\"VKID\"");
            // VK sends an access token and a numeric openId with plat android and channel 102.
            assertEquals(Set.of("accessToken", "openId", "plat", "categoryThirdChannelId"), vk.keySet());
            assertEquals(102, vk.get("categoryThirdChannelId").getAsInt());
            assertTrue(vk.get("openId").getAsString().matches("\\d+"));
            assertEquals("android", vk.get("plat").getAsString());

            JsonObject yandex = ticketOf(game, "kMNWLogin", "\"Yandex\"");
            assertEquals(Set.of("authCode", "plat", "categoryThirdChannelId"), yandex.keySet());
            assertEquals(103, yandex.get("categoryThirdChannelId").getAsInt());

            JsonObject zalo = ticketOf(game, "kMNWLogin", "\"Zalo\"");
            assertEquals(Set.of("authCode", "codeVerifier", "plat", "categoryThirdChannelId"), zalo.keySet());
            assertEquals(106, zalo.get("categoryThirdChannelId").getAsInt());
            assertZaloPkce(zalo);

            // Google and Facebook share this key set, and Google's packageName is the app's own.
            Set<String> signInResult = Set.of("thirdToken", "openId", "thirdUserName", "thirdUserNick", "packageName");
            JsonObject google = ticketOf(game, "kMNWLogin", "\"Google\"");
            assertEquals(signInResult, google.keySet());
            assertEquals(game.activity.getPackageName(), google.get("packageName").getAsString());
            JsonObject facebook = ticketOf(game, "kMNWLogin", "\"Facebook\"");
            assertEquals(signInResult, facebook.keySet());
            // Facebook sends the same value for name and nick.
            assertEquals(facebook.get("thirdUserName"), facebook.get("thirdUserNick"));

            // Binding sends the sign-in result itself: Zalo's code and verifier only, with a fresh verifier.
            game.call("kMNWLogin", "\"Tourists\"");
            JsonObject zaloBind = ticketOf(game, "kMNWThirdBind", "{\"thirdPlatform\":\"ZALO\"}");
            assertEquals(Set.of("authCode", "codeVerifier"), zaloBind.keySet());
            // Each Zalo flow generates a new verifier.
            assertNotEquals(zalo.get("codeVerifier"), zaloBind.get("codeVerifier"));
            assertZaloPkce(zaloBind);
        }
    }
}
