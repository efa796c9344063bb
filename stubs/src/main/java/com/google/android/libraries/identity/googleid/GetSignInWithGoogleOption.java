// Stand-in for the Google ID (Sign in with Google) library: plain, only what the SDK calls (not the vendor's code).
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

public class GetSignInWithGoogleOption extends CredentialOption {
    private GetSignInWithGoogleOption(Bundle requestData) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, requestData);
    }

    public static class Builder {
        private final Bundle data = new Bundle();

        public Builder(String serverClientId) {
            data.putString("serverClientId", serverClientId);
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption(data);
        }
    }
}
