/*
 * Carries the options for showing the login UI: which login choices appear, whether the screen can
 * be closed, extra privacy links, the one-tap logo and a preferred method. It is built through
 * Builder and turned into JSON by toParams, with the @SerializedName keys as field names. Builder
 * defaults dismissible to true and leaves every other flag false and every reference null. After
 * build, only oneTapLogin can still change, through setOneTapLogin.
 */
package com.zentelio.open.client.dto;

import com.google.gson.annotations.SerializedName;
import com.zentelio.open.login.util.JsonUtils;

import java.util.List;

/**
 * 调用登录ui参数
 */
public class LoginUIParam {

    /**
     * All fields except oneTapLogin and preferredLoginMethod are final. preferredLoginMethod has
     * no setter, so it too is fixed once the object is built.
     */
    @SerializedName("forceLogin")
    private final boolean forceLogin;

    /**
     * 游戏是否显示浮标
     */
    @SerializedName("showFloat")
    private final boolean showFloat;

    /**
     * 是否允许用户关闭登录界面
     */
    @SerializedName("dismissible")
    private final boolean dismissible;

    /**
     * 是否显示渠道账号登录选择框
     */
    @SerializedName("accountLogin")
    private final boolean accountLogin;

    /**
     * 是否显示渠道QQ登录选择框
     */
    @SerializedName("qqLogin")
    private final boolean qqLogin;

    /**
     * 是否显示渠道微信登录选择框
     */
    @SerializedName("wxLogin")
    private final boolean wxLogin;

    /**
     * 是否显示渠道Tap登录选择框
     */
    @SerializedName("tapLogin")
    private final boolean tapLogin;

    /**
     * 隐私协议列表，该列表为自定义隐私显示，默认协议与此协议不显示多次
     */
    @SerializedName("privacyList")
    private final List<PrivacyDTO> privacyList;

    /**
     * 是否显示一键登录
     */
    @SerializedName("oneTapLogin")
    private boolean oneTapLogin;

    /**
     * 一键登录logo
     */
    @SerializedName("oneTapLogoImgPath")
    private final String oneTapLogoImgPath;

    /**
     * 首选登录方式
     */
    @SerializedName("preferredLoginMethod")
    private String preferredLoginMethod;

    /**
     * Serializes through JsonUtils; each PrivacyDTO entry carries its own name and url keys.
     */
    public String toParams() {
        return JsonUtils.toJson(this);
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public boolean isShowFloat() {
        return showFloat;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public boolean isAccountLogin() {
        return accountLogin;
    }

    public boolean isQqLogin() {
        return qqLogin;
    }

    public boolean isWxLogin() {
        return wxLogin;
    }

    public boolean isTapLogin() {
        return tapLogin;
    }

    /**
     * Returns the same list object that was passed to the Builder, not a copy, so changes made to
     * that list after build show up here and in toParams.
     */
    public List<PrivacyDTO> getPrivacyList() {
        return privacyList;
    }

    public boolean isOneTapLogin() {
        return oneTapLogin;
    }

    /**
     * The only mutator; changing the value after build affects both isOneTapLogin and any later
     * toParams output.
     */
    public void setOneTapLogin(boolean oneTapLogin) {
        this.oneTapLogin = oneTapLogin;
    }

    public String getOneTapLogoImgPath() {
        return oneTapLogoImgPath;
    }

    public String getPreferredLoginMethod() {
        return preferredLoginMethod;
    }

    /**
     * Copies each builder field. The privacy list is shared by reference; the other values are
     * copied.
     */
    private LoginUIParam(Builder builder) {
        forceLogin = builder.forceLogin;
        showFloat = builder.showFloat;
        dismissible = builder.dismissible;
        accountLogin = builder.accountLogin;
        qqLogin = builder.qqLogin;
        wxLogin = builder.wxLogin;
        tapLogin = builder.tapLogin;
        privacyList = builder.privacyList;
        oneTapLogin = builder.oneTapLogin;
        oneTapLogoImgPath = builder.oneTapLogoImgPath;
        preferredLoginMethod = builder.preferredLoginMethod;
    }

    public static class Builder {
        private boolean forceLogin;
        private boolean showFloat;
        /**
         * Defaults to true, so the user may close the login screen unless setDismissible(false) is
         * called; every other flag defaults to false.
         */
        private boolean dismissible = true;
        private boolean accountLogin;
        private boolean qqLogin;
        private boolean wxLogin;
        private boolean tapLogin;
        /**
         * Null until set; getPrivacyList then returns null, not an empty list.
         */
        private List<PrivacyDTO> privacyList;
        private boolean oneTapLogin;
        private String oneTapLogoImgPath;
        private String preferredLoginMethod;

        /**
         * Each setter returns this Builder for chaining.
         */
        public Builder setForceLogin(boolean forceLogin) {
            this.forceLogin = forceLogin;
            return this;
        }

        public Builder setShowFloat(boolean showFloat) {
            this.showFloat = showFloat;
            return this;
        }

        public Builder setDismissible(boolean dismissible) {
            this.dismissible = dismissible;
            return this;
        }

        public Builder setAccountLogin(boolean accountLogin) {
            this.accountLogin = accountLogin;
            return this;
        }

        public Builder setQqLogin(boolean qqLogin) {
            this.qqLogin = qqLogin;
            return this;
        }

        public Builder setWxLogin(boolean wxLogin) {
            this.wxLogin = wxLogin;
            return this;
        }

        public Builder setTapLogin(boolean tapLogin) {
            this.tapLogin = tapLogin;
            return this;
        }

        public Builder setPrivacyList(List<PrivacyDTO> privacyList) {
            this.privacyList = privacyList;
            return this;
        }

        /**
         * Sets the starting value only; the built object can still change it through
         * setOneTapLogin.
         */
        public Builder setOneTapLogin(boolean oneTapLogin) {
            this.oneTapLogin = oneTapLogin;
            return this;
        }

        public Builder setOneTapLogoImgPath(String oneTapLogoImgPath) {
            this.oneTapLogoImgPath = oneTapLogoImgPath;
            return this;
        }

        public Builder setPreferredLoginMethod(String preferredLoginMethod) {
            this.preferredLoginMethod = preferredLoginMethod;
            return this;
        }

        /**
         * Each call builds a new LoginUIParam, but all of them share the builder's current privacy
         * list object.
         */
        public LoginUIParam build() {
            return new LoginUIParam(this);
        }
    }

    @Override
    public String toString() {
        // Lists every field except preferredLoginMethod, so log lines built from it do not show
        // the preferred method.
        return "LoginUIParam{" +
                "forceLogin=" + forceLogin +
                ", showFloat=" + showFloat +
                ", dismissible=" + dismissible +
                ", accountLogin=" + accountLogin +
                ", qqLogin=" + qqLogin +
                ", wxLogin=" + wxLogin +
                ", tapLogin=" + tapLogin +
                ", privacyList=" + privacyList +
                ", oneTapLogin=" + oneTapLogin +
                ", oneTapLogoImgPath='" + oneTapLogoImgPath + '\'' +
                '}';
    }

    /**
     * Immutable name and url pair for one custom privacy entry, serialized under the keys name and
     * url.
     */
    public static class PrivacyDTO {
        @SerializedName("name")
        private final String name;
        @SerializedName("url")
        private final String url;

        public PrivacyDTO(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
