package com.selrodor.sdk;

public final class R {
    private R() {
    }
}
