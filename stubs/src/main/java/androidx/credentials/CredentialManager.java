// Stand-in for the AndroidX Credential Manager: plain, only what the SDK calls (not the vendor's code).
package androidx.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

/**
 * Answers the first option of a request with a credential of that option's type, made from the
 * option's data and the app: "id", "idToken", "givenName", "displayName". Cancels only after a test
 * called {@link #cancelNextRequest()}.
 */
public class CredentialManager {

    private static volatile boolean cancelNext;

    /** Test hook: the next request ends in a GetCredentialCancellationException. */
    public static void cancelNextRequest() {
        cancelNext = true;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        boolean cancel = cancelNext;
        cancelNext = false;
        // Unlike AndroidX, no credential providers are asked and no UI shows; the answer comes
        // from the first option alone, and the others are ignored.
        executor.execute(() -> {
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                return;
            }
            if (cancel) {
                callback.onError(new GetCredentialCancellationException("activity is cancelled by the user."));
                return;
            }
            CredentialOption option = request.getCredentialOptions().get(0);
            Bundle data = new Bundle(option.getRequestData());
            String id = "user." + Integer.toHexString(context.getPackageName().hashCode()) + "@example.com";
            data.putString("id", id);
            data.putString("idToken", "id-token." + data.getString("serverClientId") + "." + id);
            data.putString("givenName", "Stub");
            data.putString("displayName", "Stub User");
            callback.onResult(new GetCredentialResponse(new CustomCredential(option.getType(), data)));
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor,
                                          CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Reports success without clearing anything; AndroidX asks the providers to clear their
        // state.
        executor.execute(() -> callback.onResult(null));
    }
}
