/*
 * Checks MiniBaseClient's request handling through a subclass that declares two POST endpoints on
 * a Retrofit interface. The header test calls fillHeaders directly and recomputes its
 * Authorization value with SignUtil. The network test starts the example backend, sends each
 * endpoint through executeRequest, and blocks until the callback stores an outcome. A reply the
 * server refuses inside a 2xx status reaches onSucceed; a missing path reaches onFailed.
 */
package com.lorvera.rhsdk.recreate.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvera.rhsdk.recreate.util.SignUtil;
import com.zentelio.example.GameSession;
import com.zentelio.smarttask.base.ISmartCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class MiniBaseClientTest {

    interface Probe {
        @POST("baseV2/silentLogin")
        Call<MiniResponse<Void>> silentLogin(@HeaderMap Map<String, String> headers, @Body RequestBody body);

        @POST("baseV2/noSuchPath")
        Call<MiniResponse<Void>> missing(@HeaderMap Map<String, String> headers, @Body RequestBody body);
    }

    static class Client extends MiniBaseClient {
        /**
         * Set after super(true) returns, because field initializers run after the superclass
         * constructor, so getService is called on a base that has finished its constructor.
         */
        final Probe probe = getService(Probe.class);

        Client() {
            super(true);
        }

        /**
         * Builds headers and body from the same params, then waits for the callback. Returns the
         * MiniResponse, the Throwable, or null if neither arrives within about five seconds (500
         * passes of GameSession.idle(10)).
         */
        Object send(boolean missing, Map<String, Object> params) {
            AtomicReference<Object> outcome = new AtomicReference<>();
            Map<String, String> headers = fillHeaders(params);
            RequestBody body = toRequestBody(params);
            executeRequest(missing ? probe.missing(headers, body) : probe.silentLogin(headers, body), new ISmartCallback<MiniResponse<Void>>() {
                @Override
                public void onSucceed(MiniResponse<Void> data) {
                    outcome.set(data);
                }

                @Override
                public void onFailed(Throwable e) {
                    outcome.set(e);
                }
            });
            for (int i = 0; i < 500 && outcome.get() == null; i++) {
                GameSession.idle(10);
            }
            return outcome.get();
        }
    }

    @Test
    public void headersCarryTheSignatureOfTheBodyAndTheirTimestamp() {
        Map<String, Object> params = new HashMap<>();
        params.put("unifiedToken", "t1");
        Map<String, String> headers = new Client().fillHeaders(params);
        // Reuses the timestamp the client put in the headers, so the expected signature covers
        // exactly the values that were sent.
        assertEquals(SignUtil.getSign(params, headers.get("timestamp"), ""), headers.get("Authorization"));
        assertEquals("android", headers.get("platform"));
        assertEquals("0", headers.get("tenementId"));
        assertEquals("close", headers.get("retry_close"));
        assertEquals("open", headers.get("checkLengthError"));
    }

    @Test
    public void aRefusalIn2xxIsDeliveredButAnotherStatusFails() {
        // Starts the example backend before any request is sent, so the calls below get real HTTP
        // answers.
        GameSession.backend();
        Map<String, Object> params = new HashMap<>();
        params.put("unifiedToken", "t1");
        // Signed with the empty key of an SDK that has no init: the server refuses the signature.
        MiniResponse<?> refused = (MiniResponse<?>) new Client().send(false, params);
        assertEquals(1014, refused.getRet());
        // The undeclared path answers with a non-2xx status. That status reaches onFailed with a
        // message that begins with the status code, so the cast to Throwable holds.
        Throwable failed = (Throwable) new Client().send(true, params);
        assertTrue(failed.getMessage(), failed.getMessage().startsWith("code:404"));
    }
}
