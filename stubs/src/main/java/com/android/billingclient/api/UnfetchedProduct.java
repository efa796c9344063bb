// Stand-in for the Google Play Billing library: plain, only what the SDK calls (not the vendor's code).
package com.android.billingclient.api;

public class UnfetchedProduct {
    private final String productId;
    private final int statusCode;

    public UnfetchedProduct(String productId, int statusCode) {
        this.productId = productId;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
