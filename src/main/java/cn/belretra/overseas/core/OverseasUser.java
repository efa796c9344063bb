/*
 * Adapts the overseas SDK to the host's MNWUserAdapter interface by forwarding each call to the
 * OverseasSDK singleton with the activity kept at construction. Creating it runs the SDK init and
 * sends any pending deep-link scheme data.
 */
package cn.belretra.overseas.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.belretra.overseas.core.deeplink.DeepLinkProcessor;

import com.lorvera.rhsdk.CustomListener;
import com.lorvera.rhsdk.MNWUserAdapter;
import com.lorvera.rhsdk.UserExtraData;
import com.lorvera.rhsdk.utils.Arrays;

public class OverseasUser extends MNWUserAdapter {
    /**
     * isSupportMethod answers true only for these three names.
     */
    private final String[] supportedMethods = {"login", "ownpay", "logout"};
    private final Activity context;

    public OverseasUser(Activity context){
        this.context = context;
        // The no-argument init uses MNWSDK's activity, not the one passed here, and also prepares
        // the guest-login id.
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

    /**
     * Opens the game's own store page: the market link first, then the store's web page. A cancel
     * is reported when neither can be opened.
     */
    @Override
    public void evokeAppUpdate(String updatePlatform, CustomListener customListener) {
        // The check ignores case, so "rustore" and "RUSTORE" both choose the RuStore web page; any
        // other value, including null, chooses the Play web page.
        String webPage = "RUSTORE".equalsIgnoreCase(updatePlatform)
                ? "https://www.rustore.ru/catalog/app/" : "https://play.google.com/store/apps/details?id=";
        Intent[] intents = {
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())),
                new Intent(Intent.ACTION_VIEW, Uri.parse(webPage + context.getPackageName()))
        };
        for (Intent intent : intents) {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                try {
                    context.startActivity(intent);
                    return;
                } catch (RuntimeException ignored) {
                    // try the next page
                }
            }
        }
        if (customListener != null) {
            customListener.onUpdateCancel();
        }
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
