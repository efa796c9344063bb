/*
 * Names four billing channels as fixed enum constants.
 */
package cn.belretra.overseas.core.billing.model;

public enum BillingPlatform {
    GOOGLE,
    RUSTORE,
    HUAWEI,
    WEBPAY
}
