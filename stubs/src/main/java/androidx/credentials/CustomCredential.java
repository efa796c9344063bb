// Stand-in for the AndroidX Credential Manager: plain, only what the SDK calls (not the vendor's code).
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        // An empty type is accepted here; AndroidX throws for it.
        super(type, data);
    }
}
