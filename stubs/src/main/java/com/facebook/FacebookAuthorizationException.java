// Stand-in for the Facebook Android SDK: plain, only what the SDK calls (not the vendor's code).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
