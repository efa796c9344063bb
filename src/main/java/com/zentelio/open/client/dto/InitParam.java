/*
 * Immutable set of init settings, assembled through Builder and turned into JSON by toParams. The
 * @SerializedName annotations give the Gson name for each field, so the annotation text, not the
 * Java field name, sets the key.
 */
package com.zentelio.open.client.dto;

import com.google.gson.annotations.SerializedName;
import com.zentelio.open.login.util.JsonUtils;

/**
 * 初始化参数
 */
public class InitParam {

    @SerializedName("isTest")
    private final boolean isTest;
    @SerializedName("adId")
    private final int adId;
    @SerializedName("tenementId")
    private final String tenementId;
    @SerializedName("loginKey")
    private final String loginKey;
    @SerializedName("payKey")
    private final String payKey;
    @SerializedName("reportKey")
    private final String reportKey;
    @SerializedName("isOneTapLogin")
    private final boolean isOneTapLogin;

    /**
     * Serializes this whole object through JsonUtils.
     */
    public String toParams() {
        return JsonUtils.toJson(this);
    }

    public boolean isTest() {
        return isTest;
    }

    public int getAdId() {
        return adId;
    }

    public String getTenementId() {
        return tenementId;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public String getPayKey() {
        return payKey;
    }

    public String getReportKey() {
        return reportKey;
    }

    public boolean isOneTapLogin() {
        return isOneTapLogin;
    }

    /**
     * Copies every builder value once, so later setter calls on the same Builder do not change an
     * InitParam that has already been built.
     */
    private InitParam(Builder builder) {
        isTest = builder.isTest;
        adId = builder.adId;
        tenementId = builder.tenementId;
        loginKey = builder.loginKey;
        payKey = builder.payKey;
        reportKey = builder.reportKey;
        isOneTapLogin = builder.isOneTapLogin;
    }

    /**
     * Unset values keep Java defaults: false for the flags, 0 for adId, and null for the tenement
     * id and the keys.
     */
    public static class Builder {
        private boolean isTest;
        private int adId;
        private String tenementId;
        private String loginKey;
        private String payKey;
        private String reportKey;
        public boolean isOneTapLogin;

        /**
         * Each setter returns the Builder so calls can be chained.
         */
        public Builder setTest(boolean test) {
            isTest = test;
            return this;
        }

        public Builder setAdId(int adId) {
            this.adId = adId;
            return this;
        }

        public Builder setTenementId(String tenementId) {
            this.tenementId = tenementId;
            return this;
        }

        public Builder setLoginKey(String loginKey) {
            this.loginKey = loginKey;
            return this;
        }

        public Builder setPayKey(String payKey) {
            this.payKey = payKey;
            return this;
        }

        public Builder setReportKey(String reportKey) {
            this.reportKey = reportKey;
            return this;
        }

        public Builder setOneTapLogin(boolean oneTapLogin) {
            isOneTapLogin = oneTapLogin;
            return this;
        }

        /**
         * Each call makes a new InitParam from the builder's current values.
         */
        public InitParam build() {
            return new InitParam(this);
        }
    }
}
