// Stand-in for the Facebook Android SDK: plain, only what the SDK calls (not the vendor's code).
package com.facebook;

import android.content.Intent;

/** The stand-in's login answers directly to the registered callback, so no activity result is consumed. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
