/*
 * Runs a web checkout. purchase reads payUrl from the server's JSON payload, opens it in a browser
 * and leaves a confirmation dialog behind. When the user answers, the order state is queried on a
 * network thread and mapped to a result. Success is reported through MNWSDK.onResult; every other
 * state goes to the stored PurchaseCallback as an error code. The callback is held in one shared
 * field, and each init or purchase call replaces it.
 */
package cn.belretra.overseas.core.billing.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.belretra.overseas.core.R;
import cn.belretra.overseas.core.billing.callback.ProductCallback;
import cn.belretra.overseas.core.billing.callback.PurchaseCallback;
import cn.belretra.overseas.core.service.OverseasBusinessTask;
import cn.belretra.overseas.core.service.PayOrderResult;

import com.zentelio.minicore.thread.ThreadService;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.recreate.base.MiniResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPayBillingProvider implements BillingProvider {
    public static final String TAG = "WebPayBillingProvider";

    /**
     * Replaced by every init and purchase call, so a query result goes to whichever callback is
     * current when it arrives.
     */
    private PurchaseCallback mPurchaseCallback;

    @Override
    public void init(Context context, PurchaseCallback callback) {
        mPurchaseCallback = callback;
    }

    /**
     * No product lookup is done for this channel; the callback is never invoked.
     */
    @Override
    public void queryProducts(List<String> ids, int type, ProductCallback callback) {
    }

    @Override
    public void purchase(
            Activity activity,
            String productId,
            int productType,
            String billingOrderId,
            String productName,
            String paymentPayload,
            PurchaseCallback callback
    ) {
        // Stored so the asynchronous query handlers can reach it later.
        mPurchaseCallback = callback;

        String responseContent = paymentPayload;
        Log.i(TAG,"server rh purchase response content:" + responseContent );
        try {
            // An empty payload is only logged, and the callback is never told.
            if (!TextUtils.isEmpty(responseContent)) {
                JSONObject orderJSON = new JSONObject(responseContent);
                // optString returns an empty string instead of throwing when payUrl is absent.
                String paymentUrl = orderJSON.optString("payUrl");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
                // The dialog is shown before the browser starts, so it stays on the activity
                // underneath and is waiting when the user comes back.
                activity.runOnUiThread(() -> {
                    showConfirmDialog(activity, billingOrderId);
                    activity.startActivity(intent);
                });
            } else {
                Log.w(TAG, "server rh uPay order response content return empty value");
            }
        } catch (JSONException jsonException) {
            Log.w(TAG, "server rh uPay order response content return unexpected value：" + jsonException);
        }
    }

    /**
     * Non-cancelable, so the user must press one of the two buttons. Both buttons run the same
     * query, so the server's order state decides the outcome, not the button pressed.
     */
    private void showConfirmDialog(Activity activity, String orderId) {
        new AlertDialog.Builder(
                activity,
                android.R.style.Theme_Material_Light_Dialog_Alert
        )
                .setTitle(R.string.payment_confirmation)
                .setMessage(R.string.payment_complete_message)
                .setCancelable(false)
                .setPositiveButton(R.string.payment_completed,(dialog, which) -> ThreadService.get().netThreads().execute(()-> queryPayOrder(orderId)))
                .setNegativeButton(R.string.payment_issue,(dialog, which) -> ThreadService.get().netThreads().execute(()-> queryPayOrder(orderId)))
                .show();
    }

    /**
     * Uses the test flag from MNWSDK to pick the environment. A successful response with data
     * passes the server's order state on. Any other outcome passes -1 with a reason string.
     */
    private void queryPayOrder(String orderId) {
        OverseasBusinessTask.getInstance(MNWSDK.getInstance().isIsTest())
                .queryPayResult(orderId, new ISmartCallback<MiniResponse<PayOrderResult>>() {

                    @Override
                    public void onSucceed(MiniResponse<PayOrderResult> data) {
                        Log.i(TAG, "queryPayOrder|onSucceed:" + data);
                        if (data != null) {
                            if (data.isSuccess() && data.getData() != null) {
                                handlePayState(data.getData().getOrderState(), "");
                                return;
                            }
                            // -1 matches none of the known states, so it reaches the default
                            // branch together with the failure reason.
                            handlePayState(-1,
                                    "UPay payment query failed, code: " +
                                            (data.getRet()));
                            return;
                        }
                        handlePayState(-1,
                                "UPay payment query failed, code: null");
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        Log.w(TAG, "queryPayOrder|onFailed", error);
                        handlePayState(-1,
                                "UPay payment query failed: " +
                                        (error == null ? "unknown error" :
                                                error.getMessage()));
                    }
                });
    }

    /**
     * Maps the server order state to a result: 20 calls onResp(10, ...); 10, 30 and 40 become
     * errors 1110, 1130 and 1140; anything else becomes 1102.
     */
    private void handlePayState(int state, String failError) {
        switch (state) {
            case 10:
                purchaseError(1110, "WebPay payment pending");
                break;
            case 20:
                onResp(10, "WebPay payment successful");
                break;
            case 30:
                purchaseError(1130, "WebPay payment failed");
                break;
            case 40:
                purchaseError(1140, "WebPay payment transaction closed");
                break;
            default:
                // failError is empty when the state came from a successful query, so an unlisted
                // state such as 50 gives a message that ends right after the colon.
                purchaseError(1102, "WebPay payment status unknown: " + failError);
                break;
        }
    }

    /**
     * With no callback stored, the error is silently dropped.
     */
    private void purchaseError(int mCode, String failError) {
        if (mPurchaseCallback != null){
            mPurchaseCallback.onError(mCode, failError);
        }
    }

    /**
     * Success is reported through MNWSDK rather than the stored callback; the failError parameter
     * carries the success message here.
     */
    private void onResp(int mCode, String failError) {
        MNWSDK.getInstance().onResult(mCode, failError);
    }
}
