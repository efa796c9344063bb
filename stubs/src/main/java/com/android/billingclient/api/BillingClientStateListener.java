// Stand-in for the Google Play Billing library: plain, only what the SDK calls (not the vendor's code).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
