// Stand-in for the Google Play Billing library: plain, only what the SDK calls (not the vendor's code).
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;
    private String debugMessage = "";
    private int subResponseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    /**
     * No builder method sets this, so it is always 0 here.
     */
    public int getOnPurchasesUpdatedSubResponseCode() {
        return subResponseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }
}
