package cn.belretra.overseas.core.billing.callback;

import cn.belretra.overseas.core.billing.model.UnifiedProduct;

import java.util.List;

/**
 * 商品查询回调接口
 */
public interface ProductCallback {
    /**
     * The message describes the query as a whole, e.g. the ids the store could not fetch.
     */
    void onSuccess(List<UnifiedProduct> products, String message);
    void onError(Throwable t);
}
