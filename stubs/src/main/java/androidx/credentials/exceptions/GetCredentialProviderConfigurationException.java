// Stand-in for the AndroidX Credential Manager: plain, only what the SDK calls (not the vendor's code).
package androidx.credentials.exceptions;

public class GetCredentialProviderConfigurationException extends GetCredentialException {
    public GetCredentialProviderConfigurationException(CharSequence errorMessage) {
        super(errorMessage);
    }
}
