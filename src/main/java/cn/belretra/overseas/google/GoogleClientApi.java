/*
 * Signs users in with Google through the AndroidX Credential Manager and keeps the last signed-in
 * account in private shared preferences. A process-wide singleton is configured first with
 * initSDK, using a web client ID that is either passed in or read from manifest metadata; until
 * then, both login entry points fail with code 502. smartLogin first tries a request limited to
 * already authorized accounts and falls back once to the explicit Sign in with Google flow, unless
 * an earlier account-switch sign-out stored a flag that forces the explicit flow. Only one
 * credential request is live at a time: starting another one or signing out cancels its signal,
 * and late results from a cancelled request are dropped. When the credential provider reports a
 * configuration failure, the installed Google Play services package is diagnosed and recovery UI
 * is offered, falling back to the class's own dialogs.
 */
package cn.belretra.overseas.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Google 登录客户端封装。
 * - 通过 initSDK 初始化配置
 * - smartLogin 优先走只展示已授权 Google 账号的 Credential Manager 流程
 * - signOutForAccountSwitch 清空登录状态，下一次走完整 Google 登录流程
 */
public class GoogleClientApi {

    private static final String TAG = "GoogleClientApi";

    /**
     * clearLoginState calls clear() on this whole file, so every key stored here is wiped on
     * sign-out; only sign-in state belongs in it.
     */
    private static final String PREFS_NAME = "google_auth_prefs";
    private static final String KEY_USER_ID = "google_user_id";
    private static final String KEY_GIVEN_NAME = "google_given_name";
    private static final String KEY_DISPLAY_NAME = "google_display_name";
    /**
     * Set by signOutForAccountSwitch, read by smartLogin, and removed again by saveLoginState
     * after the next successful sign-in, so it forces the explicit flow until a sign-in succeeds.
     */
    private static final String KEY_FORCE_ACCOUNT_CHOOSER = "google_force_account_chooser";

    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final String GOOGLE_PLAY_STORE_PACKAGE = "com.android.vending";
    /**
     * Used twice: compared with the installed versionCode in getGooglePlayServicesInfo, and passed
     * (cast to int, which the value fits without truncation) as the minimum to
     * isGooglePlayServicesAvailable.
     */
    private static final long MIN_CREDENTIAL_MANAGER_GMS_VERSION_CODE = 230815045L;
    /**
     * Passed to showErrorDialogFragment so the host activity can identify the result of the
     * recovery screen.
     */
    private static final int GOOGLE_PLAY_SERVICES_RESOLUTION_REQUEST_CODE = 9201;

    /**
     * Makes CredentialManager creation happen once across repeated initSDK calls; release resets
     * it so a later initSDK builds a fresh manager.
     */
    private final AtomicBoolean hasInit = new AtomicBoolean(false);

    private CredentialManager credentialManager;
    private String serverClientId;
    /**
     * Signal of the request currently in flight, or null when none is pending;
     * cancelPendingRequest cancels it and the request callbacks clear it.
     */
    private CancellationSignal credentialCancellationSignal;
    /**
     * Fallback dialog currently on screen, kept so showResolutionDialog does not stack a second
     * one and release can dismiss it.
     */
    private AlertDialog googlePlayServicesResolutionDialog;

    private GoogleClientApi() {
    }

    /**
     * Holder idiom: the instance is created lazily and exactly once by class initialisation,
     * without explicit locking.
     */
    private static class Holder {
        private static final GoogleClientApi INSTANCE = new GoogleClientApi();
    }

    public static GoogleClientApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 登录回调接口
     */
    public interface AuthCallback {
        void onSuccess(String id, String idToken, String givenName, String displayName);
        /**
         * errorCode is 501 only when the user cancels; every other failure uses 502. isReady
         * failures are reported synchronously on the caller's thread, request outcomes on the
         * activity's UI thread.
         */
        void onFailure(int errorCode, String errorMsg);
    }

    /** 初始化 Credential Manager，读取 Manifest 中 google_client_id。 */
    public void initSDK(Activity activity) {
        // meta returns null when the key or the metadata bundle is absent, which makes the
        // overload below throw.
        initSDK(activity, meta(activity, "google_client_id"));
    }

    /** 初始化 Google SDK。 */
    public void initSDK(Activity activity, String webClientId) {
        // Validated before any state changes, so a bad call leaves an earlier configuration
        // intact.
        if (TextUtils.isEmpty(webClientId)) {
            throw new RuntimeException("Google web client ID must be configured");
        }
        // Replaced on every call, even when already initialised, so a second initSDK switches the
        // client ID but keeps the existing manager.
        serverClientId = webClientId;
        if (hasInit.compareAndSet(false, true)) {
            // Built from the application context so the manager does not hold on to the activity
            // passed in.
            credentialManager = CredentialManager.create(activity.getApplicationContext());
        }
        logLastSignedInAccount(activity);
    }

    /** 释放 SDK 状态。 */
    public void release() {
        // Order matters: clearing the flag first makes isReady reject new logins, then the pending
        // request is cancelled so its late callback is ignored, then the references are dropped.
        hasInit.set(false);
        cancelPendingRequest();
        dismissGooglePlayServicesResolutionDialog();
        credentialManager = null;
        serverClientId = null;
    }

    /**
     * 显式 Google 登录。
     *
     * 该入口一定展示 Google 账号选择流程，适合“切换账号”或首次登录。
     */
    public void googleLogin(Activity activity, AuthCallback callback) {
        if (!isReady(callback)) {
            return;
        }

        // Passing false as the retry flag means a NoCredentialException here is reported as a 502
        // failure instead of starting another request.
        GetSignInWithGoogleOption option = new GetSignInWithGoogleOption.Builder(serverClientId).build();
        executeCredentialRequest(activity, new GetCredentialRequest.Builder()
                .addCredentialOption(option)
                .build(), false, callback);
    }

    /**
     * 智能登录。
     *
     * 优先走只展示已授权 Google 账号的 Credential Manager 流程；切换账号退出后
     * 下一次走完整 Google 登录流程。
     */
    public void smartLogin(Activity activity, AuthCallback callback) {
        // An account switch request marks one intentional account-selection flow. The next smart login
        // must use explicit Sign in with Google instead of auto-selecting the same account.
        SharedPreferences prefs = getPrefs(activity);
        // Defaults to false when the key is absent, so a fresh install or a plain signOut goes to
        // the authorized-account request.
        if (prefs.getBoolean(KEY_FORCE_ACCOUNT_CHOOSER, false)) {
            Log.d(TAG, "Account switch requested; using explicit Sign in with Google flow");
            googleLogin(activity, callback);
            return;
        }

        requestAuthorizedCredential(activity, callback);
    }

    private void requestAuthorizedCredential(Activity activity, AuthCallback callback) {
        if (!isReady(callback)) {
            return;
        }

        // Limits candidates to accounts that have already authorized this client ID and lets the
        // library pick one without a chooser when it can; true as the retry flag enables the
        // single fallback below.
        GetGoogleIdOption option = new GetGoogleIdOption.Builder()
                .setServerClientId(serverClientId)
                .setFilterByAuthorizedAccounts(true)
                .setAutoSelectEnabled(true)
                .build();
        executeCredentialRequest(activity, new GetCredentialRequest.Builder()
                .addCredentialOption(option)
                .build(), true, callback);
    }

    private void executeCredentialRequest(
            Activity activity,
            GetCredentialRequest request,
            boolean retryWithExplicitGoogleSignIn,
            AuthCallback callback
    ) {
        // Any earlier request is cancelled first so its callbacks hit the isCanceled check and
        // never reach their callback.
        cancelPendingRequest();
        CancellationSignal cancellationSignal = new CancellationSignal();
        // The field lets cancelPendingRequest reach this request, while the callbacks check the
        // captured local signal, so each one tests its own request even after the field points to
        // a newer one.
        credentialCancellationSignal = cancellationSignal;

        // activity::runOnUiThread is the executor, so both callback methods, and therefore
        // AuthCallback, run on the UI thread.
        credentialManager.getCredentialAsync(
                activity,
                request,
                cancellationSignal,
                activity::runOnUiThread,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        // A cancelled request (superseded by a new one, or by sign-out or release)
                        // ends silently without calling back.
                        if (cancellationSignal.isCanceled()) {
                            return;
                        }
                        // Not cancelled means this is still the current request, so clearing the
                        // field marks that nothing is in flight.
                        credentialCancellationSignal = null;
                        handleCredentialResult(activity, result, callback);
                    }

                    @Override
                    public void onError(GetCredentialException error) {
                        if (cancellationSignal.isCanceled()) {
                            return;
                        }
                        credentialCancellationSignal = null;

                        // At most one fallback: googleLogin passes retry false, so a second
                        // NoCredentialException falls through to the generic 502 branch.
                        if (error instanceof NoCredentialException && retryWithExplicitGoogleSignIn) {
                            Log.d(TAG, "No authorized Google credential; retrying with explicit Sign in with Google flow");
                            googleLogin(activity, callback);
                            return;
                        }

                        int code;
                        String message;
                        if (error instanceof GetCredentialCancellationException) {
                            code = 501;
                            message = "Google login was cancelled by the user";
                        } else if (error instanceof GetCredentialProviderConfigurationException) {
                            code = 502;
                            message = buildProviderConfigurationError(activity, error);
                            // The recovery UI is shown in addition to reporting the failure; the
                            // callback still receives 502 with the diagnostic message.
                            showGooglePlayServicesResolution(activity);
                        } else {
                            code = 502;
                            message = "Credential Manager Google login failed: " + safeMessage(error);
                        }
                        Log.w(TAG, message, error);
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
    }

    private boolean isReady(AuthCallback callback) {
        // All three must hold; for example, after release hasInit is false and every login attempt
        // fails at once with 502.
        if (!hasInit.get() || credentialManager == null || TextUtils.isEmpty(serverClientId)) {
            if (callback != null) {
                callback.onFailure(502, "Credential Manager is not initialized");
            }
            return false;
        }
        return true;
    }

    private void handleCredentialResult(Context context, GetCredentialResponse response, AuthCallback callback) {
        Credential credential = response.getCredential();
        // Only a CustomCredential of the Google ID token type is accepted; any other credential
        // type ends with the unsupported-type failure.
        if (credential instanceof CustomCredential
                && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
            GoogleIdTokenCredential googleIdCredential;
            try {
                // Parsing the credential's data bundle can throw; that is reported as 502 rather
                // than propagating out of the UI-thread callback.
                googleIdCredential = GoogleIdTokenCredential.createFrom(credential.getData());
            } catch (Exception e) {
                Log.w(TAG, "Invalid Google ID token credential", e);
                if (callback != null) {
                    callback.onFailure(502, "Credential Manager returned an invalid Google ID token credential");
                }
                return;
            }

            String id = googleIdCredential.getId();
            String idToken = googleIdCredential.getIdToken();
            String givenName = googleIdCredential.getGivenName();
            String displayName = googleIdCredential.getDisplayName();
            // Saved before onSuccess so getLastSignedInUserId already returns the new account
            // inside the callback; this also removes the account-switch flag. The ID token itself
            // is never stored.
            saveLoginState(context, id, givenName, displayName);
            if (callback != null) {
                callback.onSuccess(id, idToken, givenName, displayName);
            }
            return;
        }

        if (callback != null) {
            callback.onFailure(502, "Credential Manager returned an unsupported credential type");
        }
    }

    /** 退出登录并清空本地状态，下一次仍走已授权账号自动登录流程。 */
    public void signOut(Context ctx) {
        // No flag is written, so the next smartLogin still tries authorized accounts first and may
        // auto-select the same account.
        clearLoginState(ctx, false);
    }

    /** 退出当前账号并要求下一次登录重新展示完整 Google 登录流程。 */
    public void signOutForAccountSwitch(Context ctx) {
        clearLoginState(ctx, true);
    }

    private void clearLoginState(Context ctx, boolean forceAccountChooser) {
        cancelPendingRequest();
        // SharedPreferences applies clear() before the puts of the same edit, so the flag added
        // below survives while every other key, including the stored user, is removed.
        SharedPreferences.Editor editor = getPrefs(ctx).edit().clear();
        if (forceAccountChooser) {
            editor.putBoolean(KEY_FORCE_ACCOUNT_CHOOSER, true);
        }
        editor.apply();
        // Without a manager (never initialised, or released) only local state is cleared.
        if (credentialManager == null) {
            return;
        }

        // The result is only logged and the executor runs the callback on whatever thread delivers
        // it, so sign-out returns without waiting for the clear to finish.
        credentialManager.clearCredentialStateAsync(
                new ClearCredentialStateRequest(),
                null,
                Runnable::run,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        Log.d(TAG, "Credential Manager state cleared");
                    }

                    @Override
                    public void onError(ClearCredentialException error) {
                        Log.w(TAG, "Credential Manager state clear failed: " + safeMessage(error));
                    }
                });
    }

    /**
     * Null when no sign-in has been saved or after either sign-out method.
     */
    public String getLastSignedInUserId(Context ctx) {
        return getPrefs(ctx).getString(KEY_USER_ID, null);
    }

    public String getLastSignedInDisplayName(Context ctx) {
        return getPrefs(ctx).getString(KEY_DISPLAY_NAME, null);
    }

    /** 查询 Play 服务状态。 */
    public GooglePlayServicesInfo getGooglePlayServicesInfo(Context context) {
        // NameNotFoundException means the package is missing; that case returns the not-installed
        // snapshot below.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            long versionCode;
            // getLongVersionCode exists only from API 28; older releases read the int field
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = info.getLongVersionCode();
            } else {
                versionCode = info.versionCode;
            }
            // A missing applicationInfo counts as enabled. With the constant above, versionCode
            // 230815044 gives false for the minimum check and 230815045 gives true.
            boolean enabled = info.applicationInfo == null || info.applicationInfo.enabled;
            return new GooglePlayServicesInfo(
                    true,
                    enabled,
                    info.versionName,
                    versionCode,
                    versionCode >= MIN_CREDENTIAL_MANAGER_GMS_VERSION_CODE
            );
        } catch (PackageManager.NameNotFoundException ignored) {
            // -1 is a sentinel for "no version"; every flag is false.
            return new GooglePlayServicesInfo(false, false, null, -1L, false);
        }
    }

    /** Show Google's local recovery UI for Credential Manager provider failures. */
    public boolean showGooglePlayServicesResolution(Activity activity) {
        // Dialogs need a live activity; false tells the caller no UI was shown.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(
                activity,
                (int) MIN_CREDENTIAL_MANAGER_GMS_VERSION_CODE
        );
        // Nothing is shown when services are fine or the status is one the user cannot fix.
        if (status == ConnectionResult.SUCCESS || !availability.isUserResolvableError(status)) {
            return false;
        }

        Intent resolutionIntent = availability.getErrorResolutionIntent(
                activity,
                status,
                "mini_google_login"
        );
        PackageAvailability playStore = getPackageAvailability(activity, GOOGLE_PLAY_STORE_PACKAGE);
        // The Play Store counts as usable only if it is installed, enabled and has a launch entry.
        // For example, an installed but disabled store leads to the settings dialog, and a missing
        // store leads to the alternative-update dialog.
        if (targetsPackage(resolutionIntent, GOOGLE_PLAY_STORE_PACKAGE) && !playStore.isUsableStore()) {
            return playStore.installed && !playStore.enabled
                    ? showPlayStoreDisabledDialog(activity)
                    : showAlternativeUpdateDialog(activity);
        }
        // The library dialog is tried only when its intent can be resolved; a false return or an
        // exception falls through to the fallback dialogs.
        if (canResolveActivity(activity, resolutionIntent)) {
            try {
                if (availability.showErrorDialogFragment(
                        activity,
                        status,
                        GOOGLE_PLAY_SERVICES_RESOLUTION_REQUEST_CODE
                )) {
                    return true;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Unable to show Google Play services recovery dialog", e);
            }
        }

        // Same choice as above: a disabled store gets the settings dialog, anything else the
        // alternative-update dialog.
        return playStore.installed && !playStore.enabled
                ? showPlayStoreDisabledDialog(activity)
                : showAlternativeUpdateDialog(activity);
    }

    private boolean showPlayStoreDisabledDialog(Activity activity) {
        return showResolutionDialog(
                activity,
                R.string.mini_google_play_store_disabled_title,
                R.string.mini_google_play_store_disabled_message,
                R.string.mini_google_open_settings,
                () -> openApplicationDetailsSettings(activity, GOOGLE_PLAY_STORE_PACKAGE)
        );
    }

    private boolean showAlternativeUpdateDialog(Activity activity) {
        return showResolutionDialog(
                activity,
                R.string.mini_google_play_services_update_title,
                R.string.mini_google_play_services_no_store_message,
                R.string.mini_google_find_update,
                () -> openGooglePlayServicesUpdate(activity)
        );
    }

    /**
     * Returns true when a dialog is visible afterwards, including an earlier one that is still
     * showing, in which case no new dialog or action is attached.
     */
    private boolean showResolutionDialog(
            Activity activity,
            int title,
            int message,
            int positiveButton,
            Runnable positiveAction
    ) {
        AlertDialog existingDialog = googlePlayServicesResolutionDialog;
        if (existingDialog != null && existingDialog.isShowing()) {
            return true;
        }

        try {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(R.string.mini_google_cancel, null)
                    .setPositiveButton(positiveButton, (dialogInterface, which) -> positiveAction.run())
                    .create();
            // The identity check keeps a stale dialog's dismissal from clearing the field after a
            // newer dialog has replaced it.
            dialog.setOnDismissListener(dismissedDialog -> {
                if (googlePlayServicesResolutionDialog == dismissedDialog) {
                    googlePlayServicesResolutionDialog = null;
                }
            });
            // Stored before show() so release can dismiss the dialog even while it is appearing.
            googlePlayServicesResolutionDialog = dialog;
            dialog.show();
            return true;
        } catch (RuntimeException error) {
            // On failure the field is reset so the next attempt is not blocked by a dialog that
            // never appeared.
            googlePlayServicesResolutionDialog = null;
            Log.w(TAG, "Unable to show Google Play services fallback dialog", error);
            return false;
        }
    }

    private void openApplicationDetailsSettings(Activity activity, String packageName) {
        // Targets the given package's details screen; when no activity handles it, the general
        // settings screen is tried, and if that fails too nothing opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", packageName, null));
        if (startActivityIfResolvable(activity, intent)) {
            return;
        }
        startActivityIfResolvable(activity, new Intent(Settings.ACTION_SETTINGS));
    }

    private void openGooglePlayServicesUpdate(Activity activity) {
        // A market handler other than the Play Store is preferred; findAlternativeMarketIntent
        // returns null when none exists, which startActivityIfResolvable treats as unresolvable.
        Uri marketUri = Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE);
        if (startActivityIfResolvable(activity, findAlternativeMarketIntent(activity, marketUri))) {
            return;
        }

        // The web store page is the last fallback; if no browser resolves it, the failure is only
        // logged.
        Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE);
        if (!startActivityIfResolvable(activity, new Intent(Intent.ACTION_VIEW, webUri))) {
            Log.w(TAG, "No application can open the Google Play services update page");
        }
    }

    private boolean startActivityIfResolvable(Activity activity, Intent intent) {
        // Checking resolution first avoids ActivityNotFoundException; other runtime errors from
        // startActivity are still caught below.
        if (!canResolveActivity(activity, intent)) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (RuntimeException error) {
            Log.w(TAG, "Unable to start Google Play services recovery action: " + intent, error);
            return false;
        }
    }

    private boolean canResolveActivity(Context context, Intent intent) {
        // A null intent counts as unresolvable, so callers can pass optional intents directly.
        return intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Matches either an intent restricted to the package or an explicit component in it.
     */
    private boolean targetsPackage(Intent intent, String packageName) {
        if (intent == null) {
            return false;
        }
        if (packageName.equals(intent.getPackage())) {
            return true;
        }
        return intent.getComponent() != null && packageName.equals(intent.getComponent().getPackageName());
    }

    private Intent findAlternativeMarketIntent(Context context, Uri marketUri) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // Takes the first non-Play-Store handler in the order returned by queryIntentActivities,
        // pinned to that package; with only the Play Store or no handler, null is returned.
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(
                marketIntent,
                PackageManager.MATCH_DEFAULT_ONLY
        )) {
            if (resolveInfo.activityInfo != null
                    && !GOOGLE_PLAY_STORE_PACKAGE.equals(resolveInfo.activityInfo.packageName)) {
                return new Intent(marketIntent).setPackage(resolveInfo.activityInfo.packageName);
            }
        }
        return null;
    }

    private PackageAvailability getPackageAvailability(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // A missing applicationInfo starts as enabled; the enabled-setting check below can
            // still override it.
            boolean enabled = packageInfo.applicationInfo == null || packageInfo.applicationInfo.enabled;
            int state = packageManager.getApplicationEnabledSetting(packageName);
            // Any disabled state, whether set by the system, by the user or until used, marks the
            // package as not enabled, even if applicationInfo said otherwise.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                enabled = false;
            }
            // Launchable requires the package to be enabled and to have either a normal or a
            // leanback launch activity that resolves.
            boolean launchable = enabled && (
                    canResolveActivity(context, packageManager.getLaunchIntentForPackage(packageName))
                            || canResolveActivity(context, packageManager.getLeanbackLaunchIntentForPackage(packageName))
            );
            return new PackageAvailability(true, enabled, launchable);
        } catch (PackageManager.NameNotFoundException ignored) {
            return new PackageAvailability(false, false, false);
        }
    }

    private void dismissGooglePlayServicesResolutionDialog() {
        // The field is cleared before dismiss(), so the dismiss listener's identity check no
        // longer matches and leaves it null.
        AlertDialog dialog = googlePlayServicesResolutionDialog;
        googlePlayServicesResolutionDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException error) {
                Log.w(TAG, "Unable to dismiss Google Play services recovery dialog", error);
            }
        }
    }

    private String buildProviderConfigurationError(Context context, Exception error) {
        // Checks run from most to least basic: not installed, then disabled, then too old, then a
        // generic message carrying the provider's original error.
        GooglePlayServicesInfo info = getGooglePlayServicesInfo(context);
        if (!info.isInstalled()) {
            return "Credential Manager Google login failed: Google Play services is not installed";
        }
        // Example: versionName "1.0" and versionCode 5 give "versionName=1.0, versionCode=5"; an
        // empty name becomes "unknown".
        String versionSummary = "versionName="
                + (TextUtils.isEmpty(info.getVersionName()) ? "unknown" : info.getVersionName())
                + ", versionCode=" + info.getVersionCode();
        if (!info.isEnabled()) {
            return "Credential Manager Google login failed: Google Play services is disabled; installed=" + versionSummary;
        }
        // The too-old message is produced only on API 33 and below; on newer releases an old
        // version falls through to the generic provider-unavailable message.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU && !info.meetsCredentialManagerMinimumVersion()) {
            return "Credential Manager Google login failed: Google Play services is too old; installed=" + versionSummary
                    + ", requiredVersionCode>=" + MIN_CREDENTIAL_MANAGER_GMS_VERSION_CODE;
        }
        return "Credential Manager Google login failed: provider unavailable; Google Play services="
                + versionSummary + "; originalError=" + safeMessage(error);
    }

    private void saveLoginState(Context ctx, String id, String givenName, String displayName) {
        getPrefs(ctx).edit()
                .putString(KEY_USER_ID, id)
                .putString(KEY_GIVEN_NAME, givenName)
                .putString(KEY_DISPLAY_NAME, displayName)
                .remove(KEY_FORCE_ACCOUNT_CHOOSER)
                .apply();
    }

    private void logLastSignedInAccount(Context ctx) {
        // Only logs the stored account at debug level; a missing or empty user ID logs a single
        // message and stops.
        SharedPreferences prefs = getPrefs(ctx);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (TextUtils.isEmpty(userId)) {
            Log.d(TAG, "No previously signed-in Google account");
            return;
        }

        String givenName = prefs.getString(KEY_GIVEN_NAME, null);
        String displayName = prefs.getString(KEY_DISPLAY_NAME, null);
        Log.d(TAG, "Last signed-in Google account: userId=" + userId
                + ", givenName=" + givenName
                + ", displayName=" + displayName);
    }

    private void cancelPendingRequest() {
        // Copied to a local so the field can be cleared after cancelling; cancelling makes that
        // request's callbacks return early.
        CancellationSignal signal = credentialCancellationSignal;
        if (signal != null) {
            signal.cancel();
            credentialCancellationSignal = null;
        }
    }

    private SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String meta(Context ctx, String key) {
        // metaData is null when the manifest declares none; that exception and any other are
        // caught here, and null is returned.
        try {
            return ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData
                    .getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    private static String safeMessage(Exception error) {
        // Falls back to the exception's simple class name when the message is null or empty, so
        // log and error text are never blank.
        String message = error.getLocalizedMessage();
        return TextUtils.isEmpty(message) ? error.getClass().getSimpleName() : message;
    }

    /**
     * Immutable snapshot of the Play services package state at query time; getRequiredVersionCode
     * exposes the same minimum the snapshot was compared against.
     */
    public static final class GooglePlayServicesInfo {
        private final boolean installed;
        private final boolean enabled;
        private final String versionName;
        private final long versionCode;
        private final boolean meetsCredentialManagerMinimumVersion;

        private GooglePlayServicesInfo(
                boolean installed,
                boolean enabled,
                String versionName,
                long versionCode,
                boolean meetsCredentialManagerMinimumVersion
        ) {
            this.installed = installed;
            this.enabled = enabled;
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.meetsCredentialManagerMinimumVersion = meetsCredentialManagerMinimumVersion;
        }

        public boolean isInstalled() {
            return installed;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getVersionName() {
            return versionName;
        }

        public long getVersionCode() {
            return versionCode;
        }

        public boolean meetsCredentialManagerMinimumVersion() {
            return meetsCredentialManagerMinimumVersion;
        }

        public long getRequiredVersionCode() {
            return MIN_CREDENTIAL_MANAGER_GMS_VERSION_CODE;
        }
    }

    /**
     * Snapshot used to decide whether the Play Store can handle a recovery intent; launchable is
     * false whenever enabled is false.
     */
    private static final class PackageAvailability {
        private final boolean installed;
        private final boolean enabled;
        private final boolean launchable;

        private PackageAvailability(boolean installed, boolean enabled, boolean launchable) {
            this.installed = installed;
            this.enabled = enabled;
            this.launchable = launchable;
        }

        /**
         * Only a store that is installed, enabled and has a resolvable launch entry counts as
         * usable for recovery.
         */
        private boolean isUsableStore() {
            return installed && enabled && launchable;
        }
    }
}
