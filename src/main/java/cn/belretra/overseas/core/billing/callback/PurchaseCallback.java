/*
 * Receives the outcome of one purchase: the result together with its platform, or an error code
 * and message.
 */
package cn.belretra.overseas.core.billing.callback;

import cn.belretra.overseas.core.billing.model.BillingPlatform;
import cn.belretra.overseas.core.billing.model.PurchaseResult;

/**
 * 支付回调（统一）
 */
public interface PurchaseCallback {
    void onSuccess(PurchaseResult result, BillingPlatform platform);
    void onError(int errorCode, String errorMsg);
}
