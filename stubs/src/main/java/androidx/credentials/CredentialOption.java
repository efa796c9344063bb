// Stand-in for the AndroidX Credential Manager: plain, only what the SDK calls (not the vendor's code).
package androidx.credentials;

import android.os.Bundle;

public abstract class CredentialOption {
    private final String type;
    private final Bundle requestData;

    protected CredentialOption(String type, Bundle requestData) {
        this.type = type;
        this.requestData = requestData;
    }

    public String getType() {
        return type;
    }

    public Bundle getRequestData() {
        return requestData;
    }
}
