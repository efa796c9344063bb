/*
 * Wraps Facebook login for the app. One lazily created instance registers a single login callback,
 * starts a login that asks for read permission from an Activity, and passes the activity result
 * back to the SDK. On success it requests the user's own profile through the Graph API and hands
 * the user id, token and name to the AuthCallback given to initSDK. initSDK must run first, after
 * the SDK itself is initialized. Until then, facebookLogin and onActivityResult do nothing.
 */
package cn.belretra.overseas.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookClientApi {
    public final static String TAG = "FacebookClientApi";

    private CallbackManager callbackManager;

    /**
     * The JVM creates INSTANCE when Holder is first loaded, on the first getInstance call, and
     * class initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final FacebookClientApi INSTANCE = new FacebookClientApi();
    }

    private FacebookClientApi() {

    }

    public static FacebookClientApi getInstance() {
        return FacebookClientApi.Holder.INSTANCE;
    }

    /**
     * Only the first successful call registers the callback. Later calls keep the first callback
     * because callbackManager is already set.
     */
    public void initSDK(final AuthCallback callback) {
        if (callbackManager == null) {
            if (!FacebookSdk.isInitialized()) {
                throw new RuntimeException("please config facebook_app_id and facebook_client_token as resValue of string");
            }

            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d(TAG, "FacebookCallback::onSuccess: " + loginResult);
                            // A null result reaches neither onSuccess nor onFailure.
                            if (loginResult != null) {
                                getFacebookInfo(loginResult, callback);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (callback != null) {
                                callback.onFailure(501, "Facebook login authorization was cancelled by the user");
                            }

                        }

                        @Override
                        public void onError(FacebookException exception) {
                            // A stale session causes an authorization error; clear it instead of reporting
                            if (exception instanceof FacebookAuthorizationException) {
                                // If a token is still present, the token is logged out and the
                                // callback is not told. Without a current token, the error falls
                                // through to the 502 report.
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                    return;
                                }
                            }
                            if (callback != null) {
                                callback.onFailure(502, "Facebook login authorization failed with an error:" + exception);
                            }
                        }
                    }
            );

        }
    }

    private void getFacebookInfo(LoginResult loginResult, final AuthCallback callback) {
        final AccessToken accessToken = loginResult.getAccessToken();

        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            // A null profile object leads to no callback at all.
            if (object != null) {
                try {
                    String facebookId = accessToken.getUserId();
                    String token = accessToken.getToken();
                    // optString does not throw when the "name" field is absent.
                    String name = object.optString("name");

                    if (callback != null) {
                        callback.onSuccess(facebookId, token, name);
                    }

                } catch (Throwable e) {
                    Log.w(TAG, "getFacebookInfo,error:" + e);
                    if (callback != null) {
                        callback.onFailure(502, "Facebook login authorization failed with an error:" + e.getLocalizedMessage());
                    }
                }
            }
        });

        // The request runs in the background, so the AuthCallback fires after this method has
        // returned.
        request.executeAsync();
    }

    public void facebookLogin(final Activity activity) {
        if (callbackManager != null) {
            // Only the public_profile read permission is requested.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            // The host Activity must forward its onActivityResult here, or the login callback
            // registered in initSDK never fires.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release(){

    }

    /**
     * Failure codes used above are 501 when the user cancels and 502 for SDK or profile errors.
     */
    public interface AuthCallback {
        //success to get the authorization info of facebook
        void onSuccess(String uid, String token, String name);

        //failure to get the authorization info of facebook
        void onFailure(int errorCode, String errorString);
    }
}
