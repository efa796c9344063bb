// Stand-in for the AndroidX Credential Manager: plain, only what the SDK calls (not the vendor's code).
package androidx.credentials.exceptions;

/**
 * Concrete here; in AndroidX this class is abstract and thrown through its subclasses.
 */
public class ClearCredentialException extends Exception {
    public ClearCredentialException(CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
    }
}
