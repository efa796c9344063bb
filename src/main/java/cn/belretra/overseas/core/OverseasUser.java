package cn.belretra.overseas.core;

import android.app.Activity;

import cn.belretra.overseas.core.deeplink.DeepLinkProcessor;

import com.lorvera.rhsdk.CustomListener;
import com.lorvera.rhsdk.MNWUserAdapter;
import com.lorvera.rhsdk.UserExtraData;
import com.lorvera.rhsdk.utils.Arrays;

/**
 * Routes the host SDK's user calls to the shared OverseasSDK instance, using the activity given at
 * construction.
 */
public class OverseasUser extends MNWUserAdapter {
    /**
     * isSupportMethod reports true only for these method names.
     */
    private final String[] supportedMethods = {"login", "ownpay", "logout"};
    private final Activity context;

    public OverseasUser(Activity context){
        this.context = context;
        // The no-argument initSDK uses MNWSDK's context rather than the passed activity. It also
        // initializes IDGenerator for tourist login.
        OverseasSDK.getInstance().initSDK();

        DeepLinkProcessor.sendSchemeData();
    }

    @Override
    public void querySaleProducts(String[] skuList, int mainPlatform, int skuType, CustomListener customListener) {
        OverseasSDK.getInstance().queryProducts(skuList, mainPlatform, skuType, customListener);
    }

    @Override
    public void loginCustom(String jsonParam) {
        OverseasSDK.getInstance().loginCustom(context, jsonParam);
    }

    @Override
    public boolean isSupportMethod(String funName) {
        return Arrays.contain(supportedMethods, funName);
    }

    @Override
    public void exit() {

    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {
        OverseasSDK.getInstance().submitExtendData(context, userExtraData);
    }

    @Override
    public void logout() {
        OverseasSDK.getInstance().logout();
    }

    @Override
    public void switchLogin() {
        OverseasSDK.getInstance().switchAccount(context);
    }

    @Override
    public void thirdAccountBind(String loginType, String unifiedToken) {
        OverseasSDK.getInstance().thirdAccountBind(loginType, unifiedToken);
    }

    @Override
    public int getCurrChannel() {
        return 11;
    }

    @Override
    public boolean isOverseas() {
        return true;
    }
}
