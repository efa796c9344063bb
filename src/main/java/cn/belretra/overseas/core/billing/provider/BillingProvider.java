/*
 * Contract that each billing channel implements: register a purchase callback, look up products,
 * start a purchase, and optionally react when the app resumes. The purchase call takes an order id
 * and a server payload, so the order is created before purchase is called.
 */
package cn.belretra.overseas.core.billing.provider;

import android.app.Activity;
import android.content.Context;

import cn.belretra.overseas.core.billing.callback.ProductCallback;
import cn.belretra.overseas.core.billing.callback.PurchaseCallback;

import java.util.List;

public interface BillingProvider {

    void init(Context context, PurchaseCallback callback);

    /**
     * productType is passed as a plain int; the interface does not restrict its values.
     */
    void queryProducts(List<String> productIds, int productType, ProductCallback callback);

    /**
     * Optional hook; providers that need nothing on resume inherit this no-op.
     */
    default void onResume() {}

    /**
     * SDK 统一购买
     */
    void purchase(
            Activity activity,
            String productId,
            int productType,
            String billingOrderId,
            String userId,
            String paymentPayload,
            PurchaseCallback callback
    );
}
