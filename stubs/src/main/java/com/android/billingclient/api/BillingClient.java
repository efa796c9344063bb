// Stand-in for the Google Play Billing library: plain, only what the SDK calls (not the vendor's code).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects at once, answers product queries for the ids asked (0.99 USD each; an id not in Play's
 * form is unfetched, so the store does not know it) and owns nothing.
 * A billing flow answers USER_CANCELED, unless a test called {@link #deliverNextPurchase}.
 */
public class BillingClient {

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int NETWORK_ERROR = 12;
    }

    /** Play's product id form: lower-case letters, digits, '_' and '.', starting with a letter or digit. */
    private static final String PRODUCT_ID_FORMAT = "[a-z0-9][a-z0-9_.]*";
    private static final int UNFETCHED_INVALID_PRODUCT_ID_FORMAT = 2;

    private static volatile String nextPurchaseToken;

    /** Test hook: the next billing flow delivers a purchased item with this token instead of a cancel. */
    public static void deliverNextPurchase(String purchaseToken) {
        nextPurchaseToken = purchaseToken;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Succeeds at once on the calling thread and never disconnects; Play Billing binds to its
        // service and reports later.
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        // Every id in Play's form gets details, whether or not such a product exists; Play fetches
        // only real products.
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (product.getProductId().matches(PRODUCT_ID_FORMAT)) {
                list.add(new ProductDetails(product.getProductId(), product.getProductType()));
            } else {
                unfetched.add(new UnfetchedProduct(product.getProductId(), UNFETCHED_INVALID_PRODUCT_ID_FORMAT));
            }
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(list, unfetched));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // Always empty; Play returns the user's owned items.
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String token = nextPurchaseToken;
        nextPurchaseToken = null;
        // Without a test token, no purchase screen opens; a cancel is posted as if the user backed
        // out.
        if (token == null) {
            handler.post(() -> listener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
            return result(BillingResponseCode.OK, "");
        }
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        JSONObject json = new JSONObject();
        Purchase purchase;
        try {
            json.put("packageName", context.getPackageName());
            json.put("productId", details.getProductId());
            json.put("purchaseToken", token);
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            if (ProductType.SUBS.equals(details.getProductType())) {
                json.put("autoRenewing", true);
            }
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * No checks; Play Billing throws here without a listener or enabled pending purchases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
