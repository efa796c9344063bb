// Stand-in for the Facebook Android SDK: plain, only what the SDK calls (not the vendor's code).
package com.facebook;

/** The stand-in needs no setup, so it is always initialised. */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }
}
