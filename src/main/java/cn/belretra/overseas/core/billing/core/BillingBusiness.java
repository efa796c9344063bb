/*
 * Turns a finished store purchase into a server order confirmation and reports the outcome through
 * MNWSDK.onResult. paySuccess chooses a fixed channel id and a URL-encoded JSON ticket built by
 * the wrapper for the given platform, then confirmOrder sends both through
 * OverseasOrderTaskClient. A tars_ret of 0 reports code 10; any other value or a request failure
 * reports 11. payError reports a store-side failure with the same code 11 without contacting the
 * server.
 */
package cn.belretra.overseas.core.billing.core;

import android.text.TextUtils;

import cn.belretra.overseas.core.billing.model.BillingPlatform;
import cn.belretra.overseas.core.billing.model.PurchaseResult;
import cn.belretra.overseas.core.pay.order.OrderResponse;
import cn.belretra.overseas.core.pay.order.OverseasOrderTaskClient;

import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.utils.MNWUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class BillingBusiness {


    public static void paySuccess(PurchaseResult result, BillingPlatform platform) {
        //组装服务端订单确认参数
        String productType = (result.getProductType() == 0) ? "inapp" : "subs";
        String thirdChannelId;
        // Starts empty so a platform without its own case still sends an empty ticket to
        // confirmOrder.
        String ticket = "";

        switch (platform) {
            case GOOGLE: {
                thirdChannelId = "12";

                // Falls back to the user id from the SDK's current token when the purchase carries
                // no account id.
                String accountId = !TextUtils.isEmpty(result.getAccountId())
                        ? result.getAccountId()
                        : MNWSDK.getInstance().getUToken().getUserId();

                // 订单号获取（完整容错链）
                String orderId;
                MNWPayParams payParams = MNWUtils.getmPayParams();
                // Order id priority: the purchase's profile id, then the order id in the stored
                // pay params, then a generated "UNKNOWN_<millis>_<purchaseToken>" value, so
                // mergeOrderId is never empty.
                if (!TextUtils.isEmpty(result.getProfileId())) {
                    orderId = result.getProfileId();
                } else if (payParams != null && !TextUtils.isEmpty(payParams.getOrderID())) {
                    orderId = payParams.getOrderID();
                } else {
                    // 时间戳+Token作为唯一标识
                    orderId = "UNKNOWN_" + System.currentTimeMillis() + "_" + result.getPurchaseToken();
                }




                ticket = wrapGoogleTicket(result.getProductId(), productType, result.getPackageName(), result.getPurchaseToken(), thirdChannelId, accountId, orderId);
                break;
            }
            case HUAWEI:
                thirdChannelId = "71";
                ticket = wrapHuaweiTicket(result.getProductId(), productType, result.getPurchaseToken(), thirdChannelId);
                break;
            case RUSTORE:
                thirdChannelId = "105";
                ticket = wrapRuStoreTicket(result.getInvoiceId(), productType, thirdChannelId);
                break;

            // Any platform without a case here, such as WEBPAY, reaches confirmOrder with an empty
            // channel id and an empty ticket.
            default:
                thirdChannelId = "";
        }

        // 回调服务端校验
        confirmOrder(thirdChannelId,ticket);

    }



    /**
     * The JSON text is URL-encoded as UTF-8; any exception, including one from the encoder, is
     * rethrown unchecked, so it leaves paySuccess before confirmOrder is called.
     */
    private static String wrapGoogleTicket(String productId, String productType, String packageName, String purchaseToken,
                                           String thirdChannelId, String accountId, String mergeOrderId) {

        JSONObject ticketData = new JSONObject();
        try {
            ticketData.put("tenementId", String.valueOf(MNWSDK.getInstance().getAppID()));
            ticketData.put("thirdChannelId", thirdChannelId);
            ticketData.put("payMethod", "google_ch");
            ticketData.put("packageName", packageName);
            ticketData.put("productId", productId);
            ticketData.put("productType", productType);
            ticketData.put("purchaseToken", purchaseToken);
            ticketData.put("accountNum", accountId);
            ticketData.put("mergeOrderId", mergeOrderId);

            return URLEncoder.encode(ticketData.toString(), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Unlike the other tickets this one identifies the purchase only by invoice id, with no
     * purchase token or package name.
     */
    private static String wrapRuStoreTicket(String invoiceId, String productType, String thirdChannelId) {
        JSONObject ticketData = new JSONObject();
        try {
            ticketData.put("tenementId", String.valueOf(MNWSDK.getInstance().getAppID()));
            ticketData.put("thirdChannelId", thirdChannelId);
            ticketData.put("payMethod", "rustore_ch");
            ticketData.put("invoiceId", invoiceId);
            ticketData.put("productType", productType);
            return URLEncoder.encode(ticketData.toString(), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * The packageName field is always sent empty, and the parameter named subscription is stored
     * under productId.
     */
    private static String wrapHuaweiTicket(String subscription, String productType, String purchaseToken, String thirdChannelId) {
        JSONObject ticketData = new JSONObject();
        try {
            ticketData.put("tenementId", String.valueOf(MNWSDK.getInstance().getAppID()));
            ticketData.put("thirdChannelId", thirdChannelId);
            ticketData.put("payMethod", "appgallery_ch");
            ticketData.put("packageName", "");
            ticketData.put("productId", subscription);
            ticketData.put("productType", productType);
            ticketData.put("purchaseToken", purchaseToken);
            return URLEncoder.encode(ticketData.toString(), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void confirmOrder(String thirdChannelId,String ticket) {
        // MNWSDK.isIsTest is read on each call to choose the client instance.
        OverseasOrderTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).confirmOrder(thirdChannelId,ticket, new ISmartCallback<OrderResponse>() {
        @Override
            public void onSucceed(OrderResponse orderResponse) {
                // Only a tars_ret of exactly 0 counts as success; otherwise the whole response
                // object is appended through its toString.
                if (orderResponse.getTars_ret() == 0) {
                    MNWSDK.getInstance().onResult(10, "purchase success");
                } else {
                    MNWSDK.getInstance().onResult(11, "purchase error:" + orderResponse);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MNWSDK.getInstance().onResult(11, "purchase error:" + throwable.getMessage());
            }
        });
    }


    public static void payError(int code, String msg) {
        MNWSDK.getInstance().onResult(11, MNWUtils.getResultJson(code, msg));

    }


}
