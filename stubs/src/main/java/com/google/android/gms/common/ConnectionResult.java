// Stand-in for Google Play services base: plain, only what the SDK calls (not the vendor's code).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
