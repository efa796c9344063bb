// Stand-in for the Google ID (Sign in with Google) library: plain, only what the SDK calls (not the vendor's code).
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CustomCredential

/** Read from the credential data keys "id", "idToken", "givenName", "displayName". */
class GoogleIdTokenCredential private constructor(
    val id: String,
    val idToken: String,
    val givenName: String?,
    val displayName: String?,
    data: Bundle
) : CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data) {

    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"

        @JvmStatic
        fun createFrom(data: Bundle): GoogleIdTokenCredential {
            // A missing id or idToken throws IllegalArgumentException in this stub, unlike the
            // library, which throws GoogleIdTokenParsingException.
            val id = data.getString("id") ?: throw IllegalArgumentException("id is missing")
            val idToken = data.getString("idToken") ?: throw IllegalArgumentException("idToken is missing")
            return GoogleIdTokenCredential(id, idToken, data.getString("givenName"), data.getString("displayName"), data)
        }
    }
}
