package com.lorvera.rhsdk;

/**
 * 自定义接口回调; every method is empty, callers override the one they wait for.
 */
public class CustomListener {

    /**
     * 商品查询结果: 79 成功 (json 为商品列表), 80 失败
     */
    public void onSaleGoodsCallback(int code, String data, String json) {
    }

    /**
     * 取消应用更新
     */
    public void onUpdateCancel() {
    }
}
