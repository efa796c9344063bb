package cn.belretra.overseas.core.billing.callback;

import cn.belretra.overseas.core.billing.model.UnifiedProduct;

import java.util.List;

/**
 * 商品查询回调接口
 */
public interface ProductCallback {
    /**
     * One currency code covers every product in the list.
     */
    void onSuccess(List<UnifiedProduct> products, String currencyCode);
    void onError(Throwable t);
}
