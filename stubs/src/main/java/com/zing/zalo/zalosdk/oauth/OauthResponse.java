// Stand-in for the Zalo SDK (OAuth): plain, only what the SDK calls (not the vendor's code).
package com.zing.zalo.zalosdk.oauth;

public class OauthResponse {
    private final String oauthCode;

    public OauthResponse(String oauthCode) {
        this.oauthCode = oauthCode;
    }

    public String getOauthCode() {
        return oauthCode;
    }
}
