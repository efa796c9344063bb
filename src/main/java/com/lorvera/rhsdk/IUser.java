/*
 * Contract a user plugin implements. Most calls return nothing and report back later, while the
 * boolean and int queries answer at once. Calls that take a CustomListener are handed that
 * listener for their result, and isSupportMethod lets callers probe an optional feature by name.
 */
package com.lorvera.rhsdk;

/**
 * 用户插件接口 (PluginFactory type 1)
 */
public interface IUser {

    boolean isSupportMethod(String customMethod);

    void realNameRegister();

    void queryAntiAddiction();

    void submitExtraData(UserExtraData userExtraData);

    void logout();

    void switchLogin();

    void exit();

    void exitGameOnExit();

    void login();

    void loginCustom(String ext);

    void thirdAccountBind(String platformStr, String bindThirdToken);

    void evokeAppUpdate(String queryArguments, CustomListener customListener);

    boolean showAccountCenter();

    void customInterface(String operate, String args, CustomListener customListener);

    void querySaleProducts(String[] productIds, int platform, int productType, CustomListener customListener);

    boolean isOverseas();

    boolean isQQInstalled();

    boolean isWxInstalled();

    int getCurrChannel();
}
