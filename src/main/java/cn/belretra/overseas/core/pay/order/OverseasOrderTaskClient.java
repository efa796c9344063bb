/*
 * Sends order confirmations to the order service. confirmOrder wraps the order JSON in a request
 * body and attaches device and app headers, including an MD5 signature over the JSON, a timestamp
 * and the app key, before enqueuing the call. getInstance sets the static flag that isDebug and
 * fillBaseUrl read, and returns one shared instance.
 */
package cn.belretra.overseas.core.pay.order;

import android.util.Log;

import com.zentelio.minicore.util.EncryptUtil;
import com.zentelio.smarttask.base.BaseTaskClient;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.utils.phone.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OverseasOrderTaskClient extends BaseTaskClient {

    /**
     * Created once during construction of the singleton; confirmOrder sends nothing when it is
     * null.
     */
    private final OverseasOrderService service = getService(OverseasOrderService.class);

    /**
     * Static, so each getInstance call overwrites it for the single shared instance, not only for
     * that caller.
     */
    private static boolean testEnv;

    @Override
    protected boolean isDebug() {
        return testEnv;
    }

    @Override
    protected String fillBaseUrl() {
        return testEnv ? "https://api-test.example/json/order/" : "https://api.example/json/order/";
    }

    private OverseasOrderTaskClient() {
    }

    /**
     * The MD5 input is "orderInfoJson=<json>&timestamp=<ms>&<secret>". For example, {} at
     * 1700000000000 signs "orderInfoJson={}&timestamp=1700000000000&<secret>". The logged form
     * leaves the secret out.
     */
    private String wrapAuthorization(String orderInfoJson, long timestamp, String secret) {
        String toMd5 = "orderInfoJson=" + orderInfoJson + "&timestamp=" + timestamp + "&" + secret;
        Log.d("BillingService", "Authorization_Original:orderInfoJson=" + orderInfoJson + "&timestamp=" + timestamp);
        return EncryptUtil.md5(toMd5);
    }

    /**
     * The same timestamp goes into the signature and into the timestamp header; taking it once
     * keeps the two values equal.
     */
    private Map<String, String> fillHeaders(String channelId, String orderInfoJson) {
        Map<String, String> map = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        String authorization = wrapAuthorization(orderInfoJson, timestamp, MNWSDK.getInstance().getAppKey());
        map.put("Authorization", authorization);
        map.put("imei", MNWSDK.getInstance().getMsaOaid());
        map.put("model", PhoneInfoUtil.getPhoneModel());
        map.put("udid", PhoneInfoUtil.getIMEI(MNWSDK.getInstance().getApplication()));
        map.put("mac", PhoneInfoUtil.getMAC(MNWSDK.getInstance().getApplication()));
        map.put("versionName", PhoneInfoUtil.getVersionName(MNWSDK.getInstance().getContext()));
        map.put("platform", "android");
        map.put("ip", PhoneInfoUtil.getNetIp());
        map.put("thirdChannelId", channelId);
        map.put("tenementId", String.valueOf(MNWSDK.getInstance().getAppID()));
        map.put("timestamp", String.valueOf(timestamp));
        map.put("busiExt", MNWSDK.getInstance().getExtensionParams());
        map.put("retry_close", "close");
        map.put("checkLengthError", "open");
        return map;
    }

    /**
     * The flag is written before the instance is returned, and the instance is shared, so the last
     * caller's choice applies to everyone.
     */
    public static OverseasOrderTaskClient getInstance(boolean isTestEnv) {
        testEnv = isTestEnv;
        return OverseasOrderTaskClient.Holder.INSTANCE;
    }

    /**
     * The callback gets onSucceed for any 2xx response and onFailed for other statuses or
     * transport errors. With a null callback the request is still sent and the result is dropped.
     * The signed JSON is also the only body field, so the body and the Authorization header stay
     * consistent.
     */
    public void confirmOrder(String channelId, String orderInfoJson, ISmartCallback<OrderResponse> callback) {
        if (service != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("orderInfoJson", orderInfoJson);
            service.overseaOrderConfirm(fillHeaders(channelId, orderInfoJson), toRequestBody(map)).enqueue(new Callback<OrderResponse>() {
                @Override
                public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                    if (callback != null) {
                        if (response.isSuccessful()) {
                            OrderResponse orderResponse = response.body();
                            // A successful response with no body still counts as success. A
                            // placeholder carries the HTTP status and message instead; for
                            // example, a 204 reply yields an OrderResponse with code 204.
                            if (orderResponse == null) {
                                orderResponse = new OrderResponse();
                                orderResponse.setCode(response.code());
                                orderResponse.setMessage(response.message());
                            }
                            callback.onSucceed(orderResponse);
                        } else {
                            // Non-2xx statuses become an exception whose message holds both
                            // values, for example "code:500, message:Internal Server Error".
                            callback.onFailed(new RuntimeException("code:" + response.code() + ", message:" + response.message()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<OrderResponse> call, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailed(throwable);
                    }
                }
            });
        }
    }


    private static class Holder {
        private static final OverseasOrderTaskClient INSTANCE = new OverseasOrderTaskClient();
    }
}
