/*
 * String ids naming the functions a request can ask for. They are grouped as account, login and
 * payment calls; ad, one-tap and real-name calls; device and app calls; the product query;
 * remaining time; channel fetch; and identity checks. Each value is a plain literal, and the
 * values do not all follow one prefix pattern, so copy them exactly rather than deriving them.
 */
package com.zentelio.open.client.api;

public class RequestAction {
    /**
     * Account, login, payment and reporting ids.
     */
    public static final String ACTION_INIT = "kMNWInit";
    public static final String ACTION_LOGIN = "kMNWLogin";
    public static final String ACTION_PAY = "kMNWUnionPay";
    public static final String ACTION_ROLE_REPORT = "kMNWSendRoleData";
    public static final String ACTION_ACCOUNT_LOGIN = "kMNWAccountLogin";
    public static final String ACTION_ACCOUNT_REGISTER = "kMNWAccountRegister";
    public static final String ACTION_ACCOUNT_LOGOUT = "kMNWMiniLogout";
    public static final String ACTION_ACCOUNT_SIGN_OUT = "kMNWSignOut";  //删除账号
    public static final String ACTION_AGGREGATE_LOGIN = "kMNWAggregateLogin"; //账号聚合登录
    public static final String ACTION_LOGIN_UI = "kMNWUnifiedLogin";//弹出统一登录页面
    public static final String ACTION_TOKEN_LOGIN = "kMNWQueryTokenLogin";//token登录校验
    public static final String ACTION_CHANNEL_PACK = "kMNWSelroDor";//渠道补偿接口
    public static final String ACTION_LOGIN_THIRD = "kMNWThirdPlatformLogin";//三方登录
    public static final String ACTION_ACCOUNT_CENTER = "kMNWMiniUserCenter";//调用个人中心
    public static final String ACTION_ACCOUNT_BIND = "kMNWBindOperate";//执行账号绑定或者换绑
    public static final String ACTION_BIND_THIRD = "kMNWThirdBind";//绑定三方账号
    public static final String ACTION_BIND_THIRD_QUERY = "kMNWQueryThirdBind";//查询绑定的三方账号
    public static final String ACTION_REPORT_EVENT = "kMNWEventReport";//自定义事件上报
    public static final String ACTION_REPORT_PAY_CHEAT = "kMNWCheatReport";//疑似外挂信息上报
    public static final String ACTION_PRIVACY_LAUNCH = "kMNWLaunchPrivacy";//显示用户协议或隐私协议
    public static final String ACTION_MOBILE_VERIFY = "kMNWGetVerifyCode";//手机验证码服务
    public static final String ACTION_PWD_RESET = "kMNWResetPwd";//重置账号密码

    /**
     * Ad platform, one-tap login and real-name ids.
     */
    public static final String ACTION_AD_INIT = "kMNWAdInit";//初始化广告平台
    public static final String ACTION_AD_CHANNEL = "kMNWAdChannel";//创建广告渠道
    public static final String ACTION_AD_REWARD = "kMNWShowRewardAd";//展示激励广告
    /**
     * Its value starts with kMNAd rather than kMNW like the ids around it; keep it as written.
     */
    public static final String ACTION_AD_PERSONALIZE = "kMNAdUpdatePersonalize";//修改个性化推荐状态
    public static final String ACTION_ONE_KEY_AUTH = "kMNWShanYanAuth";//闪验鉴权（获取token）
    public static final String ACTION_ONE_KEY_LOGIN_INIT = "kMNWInitShanYan";//闪验初始化
    public static final String ACTION_RN_AUTH = "kMNWRealNameAuth";//实名认证
    public static final String ACTION_AD_LOAD = "kMNWLoadAd";//加载广告

    /**
     * Device and app ids: vibration, opening a browser and prompting an app update.
     */
    public static final String ACTION_VIBRATE = "kMNWVibrate"; //震动控制
    public static final String ACTION_WEB_LAUNCH = "kMNWLaunchWeb";//拉启浏览器
    public static final String ACTION_UPDATE_EVOKE = "kMNWEvokeAppUpdate";//唤醒更新

    /**
     * Id for the product list query.
     */
    public static final String ACTION_PRODUCTS_QUERY = "kMNWQuerySaleProducts";//查询商品列表

    /**
     * The only id here with the kMini prefix.
     */
    public static final String ACTION_REMAINING_TIME_FETCH = "kMiniGetRemainingTime";

    /**
     * Id for fetching the channel.
     */
    public static final String ACTION_CHANNEL_FETCH = "kMNWFetchChannel";

    /**
     * Identity-check ids for querying, verifying and sending a verification code.
     */
    public static final String ACTION_KYC_QUERY = "kMNWKycQuery";
    public static final String ACTION_KYC_VERIFY = "kMNWKycVerify";
    public static final String ACTION_KYC_SEND_VCODE = "kMNWKycSendVCode";
    public static final String ACTION_SHARE = "kMNWShare";

}
