/*
 * Lists the login platforms, each with a numeric value, a platform string and a pf string, and
 * maps numbers or platform strings back to a constant. Both getEnum methods scan values() in
 * declaration order and return the first match, falling back to None when nothing matches. The
 * strings come from the private nested LoginPlatformStr class.
 */
package com.zentelio.open.client.dto;

import android.text.TextUtils;

import com.zentelio.open.login.util.JsonUtils;

/**
 * @description: 登录平台
 **/
public enum LoginPlatform {
    Channel(0, LoginPlatformStr.CHANNEL, LoginPlatformStr.CHANNEL_D),
    Phone(1, LoginPlatformStr.OWN_PHONE, LoginPlatformStr.PHONE_D),
    Apple(2, LoginPlatformStr.APPLE, LoginPlatformStr.APPLE_O),
    WX(3, LoginPlatformStr.OWN_WEIXIN, LoginPlatformStr.WX_D),
    QQ(4, LoginPlatformStr.OWN_QQ, LoginPlatformStr.QQ_D),
    /**
     * TAPTAP and YSDK_WX both carry value 5. getEnum(5) returns TAPTAP because it is declared
     * first, so YSDK_WX can be found only by its platform string.
     */
    TAPTAP(5, LoginPlatformStr.TAPTAP, LoginPlatformStr.TAP_D),
    YSDK_WX(5, LoginPlatformStr.YSDK_WX, LoginPlatformStr.YSDK_WX_O),
    YSDK_QQ(6, LoginPlatformStr.YSDK_QQ, LoginPlatformStr.YSDK_QQ_O),
    Google(7, LoginPlatformStr.GOOGLE, LoginPlatformStr.GOOGLE_O),
    Facebook(8, LoginPlatformStr.FACEBOOK, LoginPlatformStr.FACEBOOK_O),
    VKID(9, LoginPlatformStr.VKID, LoginPlatformStr.VKID_O),
    Yandex(10, LoginPlatformStr.YANDEX, LoginPlatformStr.YANDEX_O),
    Huawei(11, LoginPlatformStr.HUAWEI, LoginPlatformStr.HUAWEI_O),
    Tourists(12, LoginPlatformStr.OVERSEAS_TOURISTS, LoginPlatformStr.TOURISTS_O),
    Zalo(13, LoginPlatformStr.ZALO, LoginPlatformStr.ZALO_O),
    /**
     * Fallback for unknown input, with value -1 and an empty pf string.
     */
    None(-1, LoginPlatformStr.NO_SUPPORT, ""),
    ;

    private final int value;
    private final String platformStr;
    private final String pfStr;

    LoginPlatform(int value, String platform, String pf) {
        this.value = value;
        this.platformStr = platform;
        this.pfStr = pf;
    }

    public String toParams() {
        return JsonUtils.toJson(this);
    }

    public int val() {
        return value;
    }

    public String platformStr() {
        return this.platformStr;
    }

    public String pfStr() {
        return this.pfStr;
    }

    /**
     * Linear scan over all constants: 7 gives Google, 99 gives None, and -1 also gives None
     * because that is None's own value.
     */
    public static LoginPlatform getEnum(int platform) {
        for (LoginPlatform s : values()) {
            if (s.val() == platform) return s;
        }
        return None;
    }

    /**
     * Null or empty input returns None at once. Otherwise the match is exact and case-sensitive,
     * so GOOGLE gives Google but google gives None.
     */
    public static LoginPlatform getEnum(String platformStr) {
        if (TextUtils.isEmpty(platformStr)) return None;
        for (LoginPlatform s : values()) {
            if (s.platformStr().equals(platformStr)) return s;
        }
        return None;
    }

    /**
     * Holds the platform and pf strings used as enum constructor arguments.
     */
    private static class LoginPlatformStr {
        private static final String CHANNEL = "channel";
        private static final String OWN_PHONE = "OWN_PHONE";
        private static final String OWN_QQ = "OWN_QQ";
        private static final String OWN_WEIXIN = "OWN_WEIXIN";
        private static final String YSDK_QQ = "YSDK_QQ";
        /**
         * The YSDK_WX constant's platform string is YSDK_WEIXIN, so getEnum("YSDK_WX") gives None.
         */
        private static final String YSDK_WX = "YSDK_WEIXIN";
        private static final String GOOGLE = "GOOGLE";
        private static final String APPLE = "APPLE";
        private static final String FACEBOOK = "FACEBOOK";
        private static final String TAPTAP = "TAPTAP";
        private static final String VKID = "VKID";
        private static final String YANDEX = "YANDEX";
        private static final String HUAWEI = "HUAWEI";
        private static final String OVERSEAS_TOURISTS = "OVERSEAS_TOURISTS";
        private static final String ZALO = "ZALO";
        private static final String NO_SUPPORT = "no_support";

        /**
         * pf strings; getEnum never looks these up, and only pfStr() returns them.
         */
        private static final String CHANNEL_D = "channel_d";
        private static final String PHONE_D = "phone_d";
        private static final String QQ_D = "qq_d";
        private static final String WX_D = "wechat_d";
        private static final String TAP_D = "taptap_d";

        private static final String YSDK_QQ_O = "ysdk_qq_o";
        private static final String YSDK_WX_O = "ysdk_wx_o";
        private static final String GOOGLE_O = "google_o";
        private static final String APPLE_O = "apple_d";
        private static final String FACEBOOK_O = "facebook_o";
        private static final String VKID_O = "vkid_o";
        private static final String YANDEX_O = "yandex_o";
        private static final String HUAWEI_O = "huawei_o";
        private static final String TOURISTS_O = "tourists_o";
        private static final String ZALO_O = "zalo_o";
    }
}
