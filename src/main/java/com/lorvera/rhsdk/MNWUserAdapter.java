/*
 * Abstract base that implements IUser with empty bodies, so a subclass overrides only the calls it
 * handles. Each void method does nothing, the boolean queries return false, and getCurrChannel
 * returns 0. Only isSupportMethod stays abstract, so each subclass must still answer it.
 */
package com.lorvera.rhsdk;

/**
 * 类：MNWUserAdapter
 * 描述：IUser 的默认空实现
 */
public abstract class MNWUserAdapter implements IUser {

    @Override
    public abstract boolean isSupportMethod(String customMethod);

    @Override
    public void realNameRegister() {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void switchLogin() {

    }

    @Override
    public void exit() {

    }
    @Override
    public void exitGameOnExit() {

    }

    @Override
    public void login() {

    }

    @Override
    public void loginCustom(String ext) {

    }

    @Override
    public void thirdAccountBind(String platformStr, String bindThirdToken) {

    }

    /**
     * The CustomListener passed here, to customInterface and to querySaleProducts is never called
     * in this class, so a caller waiting on it gets no reply unless a subclass overrides the
     * method.
     */
    @Override
    public void evokeAppUpdate(String queryArguments, CustomListener customListener) {

    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void customInterface(String operate, String args, CustomListener customListener) {

    }

    @Override
    public void querySaleProducts(String[] productIds, int platform, int productType, CustomListener customListener) {

    }

    @Override
    public boolean isOverseas() {
        return false;
    }

    @Override
    public boolean isQQInstalled() {
        return false;
    }

    @Override
    public boolean isWxInstalled() {
        return false;
    }

    @Override
    public int getCurrChannel() {
        return 0;
    }
}
