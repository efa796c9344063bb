/*
 * Wraps the Zalo SDK's OAuth login in a PKCE flow behind one process-wide instance. initSDK wraps
 * the Application with the SDK once. login creates a random code verifier, keeps it in
 * pendingCodeVerifier and passes its SHA-256 challenge to the SDK. The returned OAuth code and
 * that verifier then reach the caller's AuthCallback, posted through the activity's UI thread. The
 * host activity must forward its results through onActivityResult so the SDK can finish the flow.
 * logout signs out of the SDK and clears the stored token preferences.
 */
package cn.belretra.overseas.zalo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zing.zalo.zalosdk.oauth.LoginVia;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;
import com.zing.zalo.zalosdk.oauth.ZaloSDKApplication;
import com.zing.zalo.zalosdk.oauth.model.ErrorResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Zalo authentication entry point.
 */
public final class ZaloClientApi {
    private static final String TAG = "ZaloClientApi";
    private static final String PREFS_NAME = "zalo_auth_prefs";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_ACCESS_TOKEN_EXPIRES_IN = "access_token_expires_in";
    /**
     * The 66 unreserved characters allowed in a PKCE code verifier: letters, digits and the four
     * symbols.
     */
    private static final String CODE_VERIFIER_KEY_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";

    private static final ZaloClientApi INSTANCE = new ZaloClientApi();

    /**
     * Becomes true only after the SDK wrap succeeds, so a failed initialization stays false and
     * the next login tries again.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final SecureRandom secureRandom = new SecureRandom();
    private volatile Context applicationContext;
    /**
     * Holds the verifier of the login in progress; every failure path resets it to null.
     */
    private volatile String pendingCodeVerifier;

    private ZaloClientApi() {
    }

    public static ZaloClientApi getInstance() {
        return INSTANCE;
    }

    public interface AuthCallback {
        void onSuccess(String code, String codeVerifier);

        void onFailure(int status, String message);
    }

    public void initSDK(Activity activity) {
        initSDK((Context) activity);
    }

    public void initSDK(Context context) {
        if (context == null || initialized.get()) {
            return;
        }

        try {
            // If the application context is not an Application, the cast throws, the catch below
            // logs it and initialized stays false.
            Application application = (Application) context.getApplicationContext();
            ZaloSDKApplication.wrap(application);
            applicationContext = application;
            initialized.set(true);
        } catch (Throwable throwable) {
            Log.e(TAG, "Failed to initialize Zalo SDK", throwable);
        }
    }

    public void login(Activity activity, AuthCallback callback) {
        if (activity == null) {
            // Because activity is null here, notifyFailure runs the callback directly on the
            // calling thread.
            notifyFailure(activity, callback, 502, "Zalo login requires an Activity");
            return;
        }

        if (!initialized.get()) {
            initSDK(activity);
        }
        // Checked again because initSDK reports failure only by leaving the flag false.
        if (!initialized.get()) {
            notifyFailure(activity, callback, 502, "Zalo SDK is not initialized");
            return;
        }

        try {
            // The listener captures this local verifier, so the success callback reports the
            // verifier of this call even if a later login replaces pendingCodeVerifier.
            String codeVerifier = generateCodeVerifier();
            pendingCodeVerifier = codeVerifier;
            String codeChallenge = generateCodeChallenge(codeVerifier);
            ZaloSDK.Instance.authenticateZaloWithAuthenType(
                    activity,
                    LoginVia.APP_OR_WEB,
                    codeChallenge,
                    new OAuthCompleteListener() {
                        @Override
                        public void onAuthenError(ErrorResponse errorResponse) {
                            Log.w(TAG, "Zalo login onAuthenError");
                            pendingCodeVerifier = null;
                            // A null error response becomes -8000, which is not the cancel code
                            // and so ends up as status 502.
                            int errorCode = errorResponse == null ? -8000 : errorResponse.getErrorCode();
                            String errorMessage = errorResponse == null ? "unknown error" : errorResponse.getErrorMsg();
                            // Only error code -7008 maps to status 501 with a cancellation
                            // message; every other code maps to 502.
                            if (errorCode == -7008) {
                                notifyFailure(activity, callback, 501, "Zalo login authorization was cancelled by the user");
                                return;
                            }
                            notifyFailure(activity, callback, 502, "Zalo login authorization failed with an error：" + errorMessage);
                        }

                        @Override
                        public void onGetOAuthComplete(OauthResponse response) {
                            String oauthCode = response == null ? null : response.getOauthCode();
                            Log.i(TAG, "Zalo login onGetOAuthComplete");
                            // A null response and an empty code are both treated as failure.
                            if (TextUtils.isEmpty(oauthCode)) {
                                pendingCodeVerifier = null;
                                notifyFailure(activity, callback, 502, "Zalo login returned an empty OAuth code");
                                return;
                            }
                            notifySuccess(activity, callback, oauthCode, codeVerifier);
                        }
                    }
            );
        } catch (Throwable throwable) {
            pendingCodeVerifier = null;
            Log.e(TAG, "Failed to start Zalo login", throwable);
            notifyFailure(activity, callback, 502, "Zalo login failed: " + safeMessage(throwable));
        }
    }

    /**
     * Exceptions from the SDK are logged and not rethrown, so a host activity can forward every
     * result safely.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            ZaloSDK.Instance.onActivityResult(activity, requestCode, resultCode, data);
        } catch (Throwable throwable) {
            Log.w(TAG, "Failed to dispatch Zalo activity result", throwable);
        }
    }

    public void logout(Context context) {
        try {
            ZaloSDK.Instance.unauthenticate();
        } catch (Throwable throwable) {
            Log.w(TAG, "Failed to logout from Zalo SDK", throwable);
        }

        // Prefers the given context; with null it falls back to the context stored by initSDK, and
        // if neither exists no preferences are cleared.
        Context targetContext = context != null ? context : applicationContext;
        if (targetContext != null) {
            targetContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .apply();
        }
    }

    private void saveTokens(Context context, String accessToken, String refreshToken, String expiresIn) {
        // Same fallback as logout: without any context the tokens are silently not written.
        Context targetContext = context != null ? context : applicationContext;
        if (targetContext == null) {
            return;
        }

        targetContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken)
                .putString(KEY_ACCESS_TOKEN_EXPIRES_IN, expiresIn)
                .apply();
    }

    private String generateCodeVerifier() {
        // At 43 characters, each drawn from 66 symbols (about 6 bits each), the verifier carries
        // roughly 260 bits of randomness.
        StringBuilder builder = new StringBuilder(43);
        for (int i = 0; i < 43; i++) {
            builder.append(CODE_VERIFIER_KEY_CHARS.charAt(secureRandom.nextInt(CODE_VERIFIER_KEY_CHARS.length())));
        }
        return builder.toString();
    }

    private String generateCodeChallenge(String codeVerifier) throws Exception {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // US-ASCII encoding is lossless here, since every verifier character is ASCII.
        byte[] hash = sha256.digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
        // The 32-byte digest is 256 bits, which becomes 43 URL-safe Base64 characters with no
        // padding and no line breaks.
        return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private void notifySuccess(Activity activity, AuthCallback callback, String code, String codeVerifier) {
        if (callback == null) {
            return;
        }
        Runnable task = () -> callback.onSuccess(code, codeVerifier);
        // runOnUiThread runs the task at once if already on the UI thread, otherwise posts it, so
        // callbacks from SDK threads reach the UI thread.
        if (activity != null) {
            activity.runOnUiThread(task);
            return;
        }
        task.run();
    }

    private void notifyFailure(Activity activity, AuthCallback callback, int status, String message) {
        if (callback == null) {
            return;
        }
        Runnable task = () -> callback.onFailure(status, message);
        if (activity != null) {
            activity.runOnUiThread(task);
            return;
        }
        task.run();
    }

    private String safeMessage(Throwable throwable) {
        // Uses the exception's class name when it has no message, so the failure text is never
        // null.
        return throwable.getMessage() == null ? throwable.getClass().getSimpleName() : throwable.getMessage();
    }
}
