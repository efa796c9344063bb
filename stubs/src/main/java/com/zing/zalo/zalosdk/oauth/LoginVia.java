// Stand-in for the Zalo SDK (OAuth): plain, only what the SDK calls (not the vendor's code).
package com.zing.zalo.zalosdk.oauth;

public enum LoginVia {
    APP,
    WEB,
    APP_OR_WEB
}
