/*
 * Immutable holder of the user's personalized-ads choice, passed to
 * AdUserSetHandler.updateUserSet.
 */
package com.zentelio.miniworld.ad.internal;

/**
 * The user's ad settings.
 */
public class AdUserSet {
    private final boolean userPersonalize;

    public AdUserSet(boolean userPersonalize) {
        this.userPersonalize = userPersonalize;
    }

    public boolean isUserPersonalize() {
        return userPersonalize;
    }
}
