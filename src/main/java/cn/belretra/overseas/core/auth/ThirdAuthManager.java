/*
 * Static entry point that starts, drives and tears down the optional third-party login modules,
 * most calls guarded by MNWUtils.isClassExists on the module's class name so builds without a
 * module skip it. init must run first, because it registers the Facebook callback that turns a
 * successful sign-in into a JSON string through encodeFBLoginResult. UConfigs.isBindAccount then
 * sends that string either to account binding or to the normal login result. The host activity
 * forwards its activity results through facebookOnActivityResult and zaloOnActivityResult, and
 * logout and release act only on the modules that are present.
 */
package cn.belretra.overseas.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.belretra.overseas.facebook.FacebookClientApi;
import cn.belretra.overseas.google.GoogleClientApi;
import cn.belretra.overseas.zalo.ZaloClientApi;

import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.bean.UConfigs;
import com.lorvera.rhsdk.utils.MNWUtils;
import com.lorvera.rhsdk.utils.phone.PhoneInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAuthManager {

    // 各模块类名 [不要混淆]
    private static final String ZALO_CLASS_NAME = "cn.belretra.overseas.zalo.ZaloClientApi";
    /**
     * These strings must equal the fully qualified names of the imported module classes, because
     * the presence checks below receive only these strings.
     */
    private static final String FACEBOOK_CLASS_NAME = "cn.belretra.overseas.facebook.FacebookClientApi";
    private static final String GOOGLE_CLASS_NAME = "cn.belretra.overseas.google.GoogleClientApi";




    public static void init(Activity context) {
        if (MNWUtils.isClassExists(GOOGLE_CLASS_NAME)) {
            GoogleClientApi.getInstance().initSDK(context);
        }

        if (MNWUtils.isClassExists(FACEBOOK_CLASS_NAME)){
            // One callback serves both binding and login; the shared global flag
            // UConfigs.isBindAccount, read at result time, chooses the path.
            FacebookClientApi.getInstance().initSDK(new FacebookClientApi.AuthCallback() {
                @Override
                public void onSuccess(String uid,String token,String fbName) {

                    // The Facebook display name fills both thirdUserName and thirdUserNick, and
                    // the package name comes from the SDK's stored context rather than the
                    // activity given to init.
                    String loginResult = encodeFBLoginResult(uid,token,fbName,fbName, PhoneInfoUtil.getPackageName(MNWSDK.getInstance().getContext()));
                    if (UConfigs.isBindAccount) {
                        //绑定成功回调
                        MNWSDK.getInstance().onThirdAccountBind(loginResult);
                    } else {
                        UConfigs.state = 5;
                        MNWSDK.getInstance().onResult(4, "facebook auth success");
                        MNWSDK.getInstance().onLoginResult(loginResult, "FACEBOOK");
                    }

                    // Runs after either the bind or the login path, using the activity captured
                    // when init was called.
                    GoogleClientApi.getInstance().signOut(context);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On bind failure the flag is cleared so the next Facebook result is handled
                    // as a login; the login failure path leaves the flag as it is.
                    if (UConfigs.isBindAccount) {
                        //绑定失败回调
                        UConfigs.isBindAccount = false;
                        MNWSDK.getInstance().onResult(52, MNWUtils.getResultJson(code, msg));
                    } else {
                        //登录失败回调
                        UConfigs.state = 4;
                        MNWSDK.getInstance().onResult(5, MNWUtils.getResultJson(code, msg));
                    }
                }
            });
        }

        if (MNWUtils.isClassExists(ZALO_CLASS_NAME))
            ZaloClientApi.getInstance().initSDK(context);

    }


    /**
     * If a put throws JSONException the trace is printed and the partly filled object is still
     * returned, so the caller always receives a JSON string; with org.json a null value leaves its
     * key out.
     */
    private static String encodeFBLoginResult(String uid, String accessToken, String userName, String nick, String packageName) {

        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("thirdToken", accessToken);
            jsObj.put("openId", uid);
            jsObj.put("thirdUserName", userName);
            jsObj.put("thirdUserNick", nick);
            jsObj.put("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsObj.toString();
    }

    public static void googleLogin(Activity activity,GoogleClientApi.AuthCallback callback){
        GoogleClientApi.getInstance().smartLogin(activity,callback);

    }

    public static void facebookLogin(Activity activity){
        FacebookClientApi.getInstance().facebookLogin(activity);
    }

    /**
     * Does nothing when the Facebook module is absent, so the host can forward every activity
     * result without checking.
     */
    public static void facebookOnActivityResult(int requestCode, int resultCode, Intent data){
        if (MNWUtils.isClassExists(FACEBOOK_CLASS_NAME)){
            FacebookClientApi.getInstance().onActivityResult(requestCode,resultCode,data);
        }
    }

    public static void zaloLogin(Activity activity, ZaloClientApi.AuthCallback callback){
        ZaloClientApi.getInstance().login(activity,callback);
    }

    public static void zaloOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if (MNWUtils.isClassExists(ZALO_CLASS_NAME)){
            ZaloClientApi.getInstance().onActivityResult(activity, requestCode,resultCode,data);
        }
    }

    /**
     * Only the Google and Zalo modules are signed out here; the Facebook session is not touched.
     */
    public static void logout(Context context){
        if (MNWUtils.isClassExists(GOOGLE_CLASS_NAME))
            GoogleClientApi.getInstance().signOutForAccountSwitch(context);

        if (MNWUtils.isClassExists(ZALO_CLASS_NAME))
            ZaloClientApi.getInstance().logout(context);

    }

    /**
     * Releases the Google and Facebook modules if present; Zalo has no release step here.
     */
    public static void release(){
        if (MNWUtils.isClassExists(GOOGLE_CLASS_NAME))
            GoogleClientApi.getInstance().release();

        if (MNWUtils.isClassExists(FACEBOOK_CLASS_NAME))
            FacebookClientApi.getInstance().release();

    }



}
