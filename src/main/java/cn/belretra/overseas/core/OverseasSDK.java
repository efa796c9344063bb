/*
 * Connects a host game SDK (MNWSDK) to several third-party sign-in flows and to store billing, and
 * reports every outcome back through MNWSDK callbacks. The shared UConfigs.state number controls
 * the order of calls: initSDK raises it to 3, loginCustom sets 5 while a sign-in runs, and 6 or 4
 * mark success or the end of an attempt. A provider sign-in yields a token or code. The Google
 * result is handed to MNWSDK.onLoginResult, while Zalo, VK ID, Yandex and guest results are
 * exchanged through OverseasBusinessTask for a UToken that is stored in MNWSDK. When
 * UConfigs.isBindAccount is set, Google and Zalo results go to onThirdAccountBind and failures are
 * reported with code 52 instead of 5. Purchases go through BillingManager with this object as the
 * PurchaseCallback, which forwards the outcome to BillingBusiness.
 */
package cn.belretra.overseas.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.LifecycleOwner;

import cn.belretra.overseas.core.auth.ThirdAuthManager;
import cn.belretra.overseas.core.billing.callback.ProductCallback;
import cn.belretra.overseas.core.billing.callback.PurchaseCallback;
import cn.belretra.overseas.core.billing.core.BillingBusiness;
import cn.belretra.overseas.core.billing.core.BillingManager;
import cn.belretra.overseas.core.billing.model.BillingPlatform;
import cn.belretra.overseas.core.billing.model.PurchaseResult;
import cn.belretra.overseas.core.billing.model.UnifiedProduct;
import cn.belretra.overseas.core.fcm.PushResponse;
import cn.belretra.overseas.core.fcm.PushTaskClient;
import cn.belretra.overseas.core.ids.IDGenerator;
import cn.belretra.overseas.core.service.OverseasBusinessTask;
import cn.belretra.overseas.core.vk.VKClientApi;
import cn.belretra.overseas.core.yandex.YandexClientApi;
import cn.belretra.overseas.google.GoogleClientApi;
import cn.belretra.overseas.zalo.ZaloClientApi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.CustomListener;
import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.SDKTools;
import com.lorvera.rhsdk.UserExtraData;
import com.lorvera.rhsdk.bean.UConfigs;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.utils.MNWUtils;
import com.lorvera.rhsdk.utils.phone.PhoneInfoUtil;
import com.lorvera.rhsdk.verify.UToken;
import com.vk.id.AccessToken;
import com.vk.id.VKID;
import com.vk.id.VKIDAuthFail;
import com.vk.id.VKIDUser;
import com.yandex.authsdk.YandexAuthLoginOptions;
import com.yandex.authsdk.YandexAuthResult;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首先使用initSDK进行初始化
 * 初始化完成后使用login进行渠道登录
 */
public class OverseasSDK implements PurchaseCallback {
    private static final String TAG = "OverseasSDK";
    /**
     * Created on first use and then shared, so the Yandex launcher fields stay alive across
     * activities until release clears them.
     */
    private static OverseasSDK instance;
    public static OverseasSDK getInstance() {
        if (null == instance) {
            instance = new OverseasSDK();
        }
        return instance;
    }

    /**
     * Uses MNWSDK's current activity. It also initialises IDGenerator, which quickLogin later
     * reads for the guest id; initSDK(Activity) on its own does not do this.
     */
    public void initSDK(){
        initSDK(MNWSDK.getInstance().getContext());
        IDGenerator.getInstance().init(MNWSDK.getInstance().getContext());
    }

    /**
     * The guard only turns back a call made while state is 2. A call after init finished (state 3
     * or higher) runs the whole init again and reports code 1 again.
     */
    public void initSDK(final Activity activity) {
        // Because all the steps below run synchronously, state 2 is seen only by calls made while
        // ThirdAuthManager.init or BillingManager.initialize is still running.
        if (UConfigs.state == 2) {
            Log.d(TAG, "StateIniting...");
            return;
        }
        UConfigs.state = 2;
        ThirdAuthManager.init(activity);
        // Registers this object as the billing callback, so purchase results arrive in onSuccess
        // and onError below.
        BillingManager.getInstance().initialize(activity, this);
        UConfigs.state = 3;
        MNWSDK.getInstance().onResult(1, "init success");
    }

    /**
     * Class.forName also initialises the class. Only ClassNotFoundException yields false, and
     * other linkage errors propagate to the caller's catch.
     */
    private static boolean isClassExists(String fullClassPath) {
        try {
            Class.forName(fullClassPath);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Set together by initYandex and cleared together by release. YandexLogin checks only the
     * launcher.
     */
    private YandexClientApi yandexClientApi;
    private ActivityResultLauncher<YandexAuthLoginOptions> yandexLauncher;
    /**
     * Does nothing once yandexClientApi is set, so a second call keeps the first launcher. Without
     * the Yandex auth SDK on the classpath it returns silently, and YandexLogin then only logs a
     * warning and ends the login (state 4). The activity must implement ActivityResultCaller for
     * the cast below.
     */
    public void initYandex(Activity activity) {
        try {
            String fullClass = "com.yandex.authsdk.YandexAuthLoginOptions";
            boolean exists = isClassExists(fullClass);
            if (!exists) {
                return;
            }
            if (yandexClientApi == null) {
                yandexClientApi = YandexClientApi.Companion.create(activity);
                // The lambda is the single place where every Yandex sign-in result arrives;
                // YandexLogin only launches it.
                yandexLauncher = yandexClientApi.authorize((ActivityResultCaller) activity, result->{
                    if(result instanceof YandexAuthResult.Success){
                        String token = ((YandexAuthResult.Success)result).getToken().getValue();
                        Log.i(TAG,"Yandex Login onSuccess");
                        // The Yandex token is exchanged with the server. isIsTest selects the test
                        // or live task instance.
                        OverseasBusinessTask.getInstance(MNWSDK.getInstance().isIsTest()).doYandexLogin(token, new ISmartCallback<MiniResponse<UToken>>() {
                            @Override
                            public void onSucceed(MiniResponse<UToken> response) {
                                if (response.isSuccess()) {
                                    // State 6 is set before the token reaches MNWSDK, so code
                                    // reached from onAuthResult already sees the login as
                                    // complete.
                                    UConfigs.state = 6;
                                    UToken uToken = response.getData();
                                    uToken.setSuc(true);
                                    MNWSDK.getInstance().setAuthResult(uToken);
                                    MNWSDK.getInstance().onAuthResult(uToken);
                                } else {
                                    UConfigs.state = 4;
                                    callGameAuthFailed(502, "Yandex aggregated login response error:" + response.getErrorMsg());
                                }
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                UConfigs.state = 4;
                                callGameAuthFailed(502,"Yandex aggregated login response failed::"+throwable.getMessage());
                            }
                        });
                    } else if(result instanceof YandexAuthResult.Failure){
                        String error = ((YandexAuthResult.Failure)result).getException().getMessage();
                        Log.d(TAG,"Yandex Login Failure:");

                        UConfigs.state = 4;
                        callGameAuthFailed(502,"Yandex login authorization failed with an error:"+error);
                    } else if(result instanceof YandexAuthResult.Cancelled){
                        Log.d(TAG,"Yandex Login Cancelled:");
                        UConfigs.state = 4;
                        callGameAuthFailed(501,"Yandex login authorization was cancelled by the user");
                    }
                    // The Kotlin lambda type must return Unit, so Unit.INSTANCE is returned
                    // whichever branch ran.
                    return Unit.INSTANCE;
                });
                Log.i(TAG,"initYandex success");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Unregistering drops the launcher's callback from the activity result registry, and the next
     * activity's initYandex registers a new one.
     */
    public void release() {
        ThirdAuthManager.release();

        if(yandexLauncher!=null){
            yandexLauncher.unregister();
            yandexLauncher = null;
            yandexClientApi = null;
        }
    }

    /**
     * jsonParam must be a JSON object with a "loginType" string. A missing or unknown type hits
     * the default branch, and unparsable JSON is only printed. Neither case produces a result
     * callback to the game; both end the login (state 4), so a later login is not refused.
     */
    public void loginCustom(final Activity context, final String jsonParam) {
        // Checked before the init and duplicate checks. callGameAuthFailed sets state 4 here
        // whatever the state was before.
        if (!SDKTools.isNetworkAvailable(context)) {
            Log.e(TAG, "调用登录时，网络连接失败");
            callGameAuthFailed(503, "login encountered a network error");
            return;
        }
        // Reports code 2 and starts init, but does not retry the login, so the game has to call
        // loginCustom again. initSDK(Activity) does not initialise IDGenerator.
        if(!isInited()){
            Log.e(TAG, "调用登录时，SDK未初始化");
            UConfigs.state = 1;
            MNWSDK.getInstance().onResult(2, "SDK未初始化");

            initSDK(context);
            return;
        }
        if (UConfigs.state == 5){
            Log.e(TAG, "正在登录中，防止用户重复调用登录");
            return;
        }
        // Set only after the init and duplicate-login checks, which read the state as it was.
        UConfigs.state = 4;
        try {
            // State 5 and the reset of the bind flag happen inside the runnable, on the main
            // thread, not at the time of the call.
            MNWSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "调用渠道登录");
                    // Clears any bind mode left by thirdAccountBind, so this login's result is not
                    // diverted to the bind callbacks.
                    UConfigs.isBindAccount = false;
                    UConfigs.state = 5;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonParam);
                        // optString returns an empty string for a missing key, and that falls to
                        // the default branch.
                        String loginType = jsonObject.optString("loginType");
                        switch (loginType){
                            case "GOOGLE":
                                ThirdAuthManager.googleLogin(context, new GoogleClientApi.AuthCallback(){
                                    @Override
                                    public void onSuccess(String openId, String thirdToken, String thirdUserName, String thirdUserNick) {
                                        handleLoginResult(openId, thirdToken, thirdUserName, thirdUserNick);
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String errorMessage) {
                                        callGameAuthFailed(errorCode, errorMessage);
                                    }
                                });
                                break;
                            case "FACEBOOK":
                                // No callback is passed. The outcome is handled inside
                                // ThirdAuthManager once the host forwards the activity result
                                // through onActivityResult below.
                                ThirdAuthManager.facebookLogin(MNWSDK.getInstance().getContext());
                                break;
                            case "ZALO":
                                ThirdAuthManager.zaloLogin(context, new ZaloClientApi.AuthCallback() {
                                    @Override
                                    public void onSuccess(String authCode, String codeVerifier) {
                                        handleZaloLoginResult(authCode, codeVerifier);
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String errorMessage) {
                                        callGameAuthFailed(errorCode, errorMessage);
                                    }
                                });
                                break;
                            case "HUAWEI":
                                huaweiLogin();
                                // huaweiLogin is empty and starts no sign-in, so the login ends here.
                                UConfigs.state = 4;
                                break;
                            case "VKID":
                                VKIDLogin(context);//VK(俄罗斯社交)SDK登录
                                break;
                            case "OVERSEAS_TOURISTS":
                                // Guest login keyed on the id from IDGenerator.
                                quickLogin();
                                break;
                            case "YANDEX":
                                YandexLogin();
                                break;
                            default:
                                // No sign-in was started: leaving state 5 would make the
                                // duplicate-login guard refuse every later login.
                                UConfigs.state = 4;
                                break;
                        }
                    } catch (Exception e) {
                        UConfigs.state = 4;
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only when scheduling on the main thread throws. State goes back to 3
            // (initialised, no login), but callGameAuthFailed then sets it to 4.
            UConfigs.state = 3;
            e.printStackTrace();
            callGameAuthFailed(502, "login encountered an error, exception:"+e.getMessage());
        }
    }

    private void huaweiLogin() {
    }

    /**
     * In bind mode the JSON goes to onThirdAccountBind. Otherwise it is passed tagged "GOOGLE" to
     * MNWSDK.onLoginResult, which exchanges it with the server and sets state 6 (4 on failure).
     */
    private void handleLoginResult(String openId, String thirdToken, String thirdUserName, String thirdUserNick) {
        // The package name is read from MNWSDK's context and sent along with the Google identity.
        String loginResult = encodeGoogleLoginResult(openId, thirdToken, thirdUserName, thirdUserNick, PhoneInfoUtil.getPackageName(MNWSDK.getInstance().getContext()));
        if (UConfigs.isBindAccount){
            MNWSDK.getInstance().onThirdAccountBind(loginResult);
        }else {
            // Re-asserts 5 before the server exchange; code 4 tells the game the Google step
            // itself succeeded.
            UConfigs.state = 5;
            MNWSDK.getInstance().onResult(4, "google Login success");
            MNWSDK.getInstance().onLoginResult(loginResult, "GOOGLE");
        }
    }

    /**
     * Unlike Google, the non-bind Zalo path exchanges authCode and codeVerifier itself through
     * doZaloLogin. The encoded JSON is used only in bind mode.
     */
    private void handleZaloLoginResult(String authCode, String codeVerifier) {
        String loginResult = encodeZaloLoginResult(authCode, codeVerifier);
        if (UConfigs.isBindAccount){
            MNWSDK.getInstance().onThirdAccountBind(loginResult);
        }else {
            OverseasBusinessTask.getInstance(MNWSDK.getInstance().isIsTest()).doZaloLogin(authCode, codeVerifier, new ISmartCallback<MiniResponse<UToken>>() {
                @Override
                public void onSucceed(MiniResponse<UToken> response) {
                    if (response.isSuccess()) {
                        UConfigs.state = 6;
                        UToken uToken = response.getData();
                        uToken.setSuc(true);
                        MNWSDK.getInstance().setAuthResult(uToken);
                        MNWSDK.getInstance().onAuthResult(uToken);
                    } else {
                        UConfigs.state = 4;
                        callGameAuthFailed(502, "Zalo aggregated login response error:" + response.getErrorMsg());
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    UConfigs.state = 4;
                    callGameAuthFailed(502,"Zalo aggregated login response failed::"+throwable.getMessage());
                }
            });
        }
    }

    /**
     * Needs initYandex to have run first; the outcome arrives in the lambda registered there.
     */
    private void YandexLogin(){
        if(yandexLauncher != null){
            YandexAuthLoginOptions loginOptions = new YandexAuthLoginOptions();
            yandexLauncher.launch(loginOptions);
        }else{
            Log.w(TAG, "yandexLauncher is null");
            UConfigs.state = 4;
        }
    }

    /**
     * The VK ID authorize call needs a LifecycleOwner, such as an AppCompatActivity. Any other
     * context fails at once with 501 and no sign-in starts.
     */
    private void VKIDLogin(Context context) {
        if(context instanceof LifecycleOwner){
            LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
            VKClientApi.Companion.getInstance(context).authorize(lifecycleOwner, new VKID.AuthCallback() {
                @Override
                public void onSuccess(AccessToken accessToken) {
                    String token = accessToken.getToken();
                    long userID = accessToken.getUserID();
                    long expireTime = accessToken.getExpireTime();
                    Log.i(TAG,"VKID Login onSuccess");
                    Log.i(TAG,"VKID Login onSuccess|userID:"+ userID);
                    Log.i(TAG,"VKID Login onSuccess|expireTime:"+ expireTime);

                    VKIDUser userData = accessToken.getUserData();
                    String firstName = userData.getFirstName();
                    String phone = userData.getPhone();
                    String email = userData.getEmail();
                    Log.i(TAG,"VKID Login onSuccess|firstName:"+ firstName);
                    Log.i(TAG,"VKID Login onSuccess|phone:"+ phone);
                    Log.i(TAG,"VKID Login onSuccess|email:"+ email);

                    // The VK user id is sent as a decimal string together with the access token.
                    OverseasBusinessTask.getInstance(MNWSDK.getInstance().isIsTest()).doVKIDLogin(token, String.valueOf(userID), new ISmartCallback<MiniResponse<UToken>>() {
                        @Override
                        public void onSucceed(MiniResponse<UToken> response) {
                            if (response.isSuccess()) {
                                UConfigs.state = 6;
                                UToken uToken = response.getData();
                                uToken.setSuc(true);
                                MNWSDK.getInstance().setAuthResult(uToken);
                                MNWSDK.getInstance().onAuthResult(uToken);
                            } else {
                                UConfigs.state = 4;
                                callGameAuthFailed(502, "VKID aggregated login response error:" + response.getErrorMsg());
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            UConfigs.state = 4;
                            callGameAuthFailed(502,"VKID aggregated login response failed::"+throwable.getMessage());
                        }
                    });
                }

                @Override
                public void onFail(VKIDAuthFail fail) {
                    Log.w(TAG,"VKID Login onFail:"+ fail.getDescription());
                    UConfigs.state = 4;

                    // Only the Canceled subtype maps to 501; every other failure is 502 with the
                    // provider's description.
                    if(fail instanceof VKIDAuthFail.Canceled){
                        callGameAuthFailed(501,"VKID login authorization was cancelled by the user");
                    } else{
                        callGameAuthFailed(502,"VKID login authorization failed with an error:"+fail.getDescription());
                    }
                }
            });
        } else{
            Log.w(TAG,"VKIDLogin termination！You must set your GameMainActivity extends androidx.appcompat.app.AppCompatActivity");
            UConfigs.state = 4;
            callGameAuthFailed(501,"VKID login authorization failed as Your MainActivity is not extends AppCompatActivity");
        }
    }

    /**
     * Relies on IDGenerator having been initialised by the no-argument initSDK.
     */
    private void quickLogin(){
        String id = IDGenerator.getInstance().getId();
        OverseasBusinessTask.getInstance(MNWSDK.getInstance().isIsTest()).quickLogin(id, new ISmartCallback<MiniResponse<UToken>>() {
            @Override
            public void onSucceed(MiniResponse<UToken> response) {
                if (response.isSuccess()) {
                    UConfigs.state = 6;
                    UToken uToken = response.getData();
                    uToken.setSuc(true);
                    MNWSDK.getInstance().setAuthResult(uToken);
                    MNWSDK.getInstance().onAuthResult(uToken);
                } else {
                    UConfigs.state = 4;
                    callGameAuthFailed(502, "quickLogin aggregated login response error:" + response.getErrorMsg());
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                UConfigs.state = 4;
                callGameAuthFailed(502,"quickLogin aggregated login response failed::"+throwable.getMessage());
            }
        });
    }

    /**
     * Common failure exit, and it always ends the login with state 4. In bind mode it clears the
     * flag and reports 52, otherwise 5, and the payload is the JSON built from code and message.
     * For example, a cancelled VK ID login sends onResult(5, getResultJson(501, "...cancelled by
     * the user")).
     */
    private void callGameAuthFailed(int code, String error) {
        UConfigs.state = 4;
        if (UConfigs.isBindAccount){
            UConfigs.isBindAccount = false;
            MNWSDK.getInstance().onResult(52, MNWUtils.getResultJson(code, error));
        }else {
            MNWSDK.getInstance().onResult(5, MNWUtils.getResultJson(code, error));
        }
    }

    /**
     * The host activity must forward its results here, or Facebook and Zalo sign-ins never finish.
     * Zalo is skipped when MNWSDK has no current activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThirdAuthManager.facebookOnActivityResult(requestCode, resultCode, data);
        Activity context = MNWSDK.getInstance().getContext();
        if (context != null) {
            ThirdAuthManager.zaloOnActivityResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * Posted to the main thread: provider sessions are cleared first, then state 4, then code 8,
     * then onLogout.
     */
    public void logout(){
        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ThirdAuthManager.logout(MNWSDK.getInstance().getApplication());
                UConfigs.state = 4;
                Log.d(TAG, "登出成功");
                MNWSDK.getInstance().onResult(8, "登出成功");

                MNWSDK.getInstance().onLogout();
            }
        });
    }

    /**
     * Only dataType 3 sends the role id and name to the push report. Other types are only logged,
     * and a failed report is only logged too.
     */
    public void submitExtendData(Activity activity, UserExtraData userExtraData) {
        try {
            MNWSDK.getInstance().runOnMainThread(() -> {
                Log.d(TAG, "submitExtendData:"+userExtraData.toString());
                int dataType = userExtraData.getDataType();
                if (dataType == 3) {
                    PushTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).doReport(userExtraData.getRoleID(), userExtraData.getRoleName(), new ISmartCallback<PushResponse>() {
                        @Override
                        public void onSucceed(PushResponse pushResponse) {
                            Log.d(TAG,"report pushToken onSucceed :"+pushResponse.toString());
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            Log.w(TAG,"report pushToken onFailed :"+throwable.toString());
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void pay(Activity context, MNWPayParams params){
        dispatchPayment(context, params);
    }

    /**
     * Pay platform codes map as follows: 5 is HUAWEI, 6 is RUSTORE, 7 or 8 is WEBPAY, and anything
     * else stays GOOGLE. The user id comes from the current UToken, so a completed login is
     * expected.
     */
    private void dispatchPayment(Activity activity, MNWPayParams params) {
        BillingPlatform platform = BillingPlatform.GOOGLE;
        switch (params.getPayPlatform()) {
            case 5:
                platform = BillingPlatform.HUAWEI;
                break;
            case 6:
                platform = BillingPlatform.RUSTORE;
                break;
            case 7:
            case 8:
                platform = BillingPlatform.WEBPAY;
                break;
        }

        BillingManager.getInstance().purchase(platform, activity, params.getProductId(),
                params.getPayType(), params.getOrderID(), MNWSDK.getInstance().getUToken().getUserId(),
                params.getRemark(), this);
    }

    /**
     * Uses different codes from dispatchPayment: here 1 is Google, 2 is RuStore and 3 is Huawei.
     * For example, 3 means Huawei here, but passed to pay it falls back to Google.
     */
    public void queryProducts(String[] skuList,
            int payPlatform, int productType, CustomListener customListener) {
        BillingPlatform platform;
        switch (payPlatform) {
            case 1: //google
                platform = BillingPlatform.GOOGLE;
                break;
            case 3: //huawei
                platform = BillingPlatform.HUAWEI;
                break;
            case 2: //rustore
                platform = BillingPlatform.RUSTORE;
                break;
            default:
                platform = null;
                break;
        }

        if(platform!=null){
            // Arrays.asList wraps skuList as is, so a null array throws here.
            BillingManager.getInstance().queryProducts(platform, Arrays.asList(skuList), productType, new ProductCallback() {
                @Override
                public void onSuccess(List<UnifiedProduct> products, String message) {
                    if (customListener != null) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        // Code 79 carries the products as pretty-printed JSON. A null listener
                        // silently drops the result.
                        customListener.onSaleGoodsCallback(79, message, gson.toJson(products));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (customListener != null) {
                        customListener.onSaleGoodsCallback(80, e.getMessage(), null);
                    }
                }
            });
        } else {
            if (customListener != null) {
                // An unmapped platform code fails at once with code 80 and makes no billing call.
                customListener.onSaleGoodsCallback(80, "This platform is temporarily not supported", null);
            }
        }
    }

    /**
     * A JSONException is only printed, and whatever keys were already put are still returned.
     */
    private String encodeGoogleLoginResult(String openId, String thirdToken, String thirdUserName, String thirdUserNick,
                                         String packageName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("thirdToken", thirdToken);
            jsonObject.put("openId", openId);
            jsonObject.put("thirdUserName", thirdUserName);
            jsonObject.put("thirdUserNick", thirdUserNick);
            jsonObject.put("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private String encodeZaloLoginResult(String authCode, String codeVerifier) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authCode", authCode);
            jsonObject.put("codeVerifier", codeVerifier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Any state from 3 up counts as initialised, including 4, 5 and 6 after a login attempt.
     */
    public boolean isInited(){
        return UConfigs.state >= 3;
    }

    /**
     * Same effect as logout, but it runs on the caller's thread and clears provider sessions with
     * the given activity.
     */
    public void switchAccount(Activity activity){
        ThirdAuthManager.logout(activity);
        Log.d(TAG, " 切换账号成功");
        UConfigs.state = 4;
        MNWSDK.getInstance().onResult(8, "切换账号成功");
        MNWSDK.getInstance().onLogout();
    }

    /**
     * The flag routes Google and Zalo results and failures to the bind paths. An unknown loginType
     * starts nothing and leaves the flag set until the next loginCustom or a failure clears it.
     * Neither init nor login state is checked.
     */
    public void thirdAccountBind(final String loginType, String unifiedToken) {
        UConfigs.isBindAccount = true;
        // An empty or null token keeps the current unified token.
        if (!TextUtils.isEmpty(unifiedToken)) {
            MNWSDK.getInstance().getUToken().setUnifiedToken(unifiedToken);
        }

        if ("FACEBOOK".equals(loginType)) {
            ThirdAuthManager.facebookLogin(MNWSDK.getInstance().getContext());
        } else if ("GOOGLE".equals(loginType)) {
            ThirdAuthManager.googleLogin(MNWSDK.getInstance().getContext(), new GoogleClientApi.AuthCallback(){
                @Override
                public void onSuccess(String openId, String thirdToken, String thirdUserName, String thirdUserNick) {
                    handleLoginResult(openId, thirdToken, thirdUserName, thirdUserNick);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    callGameAuthFailed(errorCode, errorMessage);
                }
            });
        } else if ("ZALO".equals(loginType)) {
            ThirdAuthManager.zaloLogin(MNWSDK.getInstance().getContext(), new ZaloClientApi.AuthCallback() {
                @Override
                public void onSuccess(String authCode, String codeVerifier) {
                    handleZaloLoginResult(authCode, codeVerifier);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    callGameAuthFailed(errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void onSuccess(PurchaseResult result, BillingPlatform payPlatform) {
        Log.i(TAG,"payPlatform:"+payPlatform.name()+", purchase success:"+result.toString());
        // Called for results of both initialize and each purchase, because this object is passed
        // as the callback in both places.
        BillingBusiness.paySuccess(result, payPlatform);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        BillingBusiness.payError(errorCode, errorMsg);
    }
}
