// Stand-in for the Google Play Billing library: plain, only what the SDK calls (not the vendor's code).
package com.android.billingclient.api;

public class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Nothing is recorded here.
         */
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
