// Stand-in for the AndroidX Credential Manager: plain, only what the SDK calls (not the vendor's code).
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
