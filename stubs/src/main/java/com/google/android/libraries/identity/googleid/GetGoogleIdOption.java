// Stand-in for the Google ID (Sign in with Google) library: plain, only what the SDK calls (not the vendor's code).
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

/**
 * Builder setters fill a Bundle under plain keys, which build passes to CredentialOption with the
 * Google ID token credential type.
 */
public class GetGoogleIdOption extends CredentialOption {
    private GetGoogleIdOption(Bundle requestData) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, requestData);
    }

    public static class Builder {
        private final Bundle data = new Bundle();

        public Builder setServerClientId(String serverClientId) {
            data.putString("serverClientId", serverClientId);
            return this;
        }

        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            data.putBoolean("filterByAuthorizedAccounts", filter);
            return this;
        }

        public Builder setAutoSelectEnabled(boolean autoSelect) {
            data.putBoolean("autoSelectEnabled", autoSelect);
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(data);
        }
    }
}
