/*
 * Gson model for the pay-result lookup, holding the order state and the merged order id read from
 * the JSON fields named in the annotations.
 */
package cn.belretra.overseas.core.service;

import com.google.gson.annotations.SerializedName;

public class PayOrderResult {

    /**
     * Stays 0 when the field is absent from the JSON, because Gson leaves primitives at their
     * default.
     */
    @SerializedName("orderState")
    private int orderState;

    // merge order id
    @SerializedName("mergeOrderId")
    private String mergeOrderId;

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getMergeOrderId() {
        return mergeOrderId;
    }

    public void setMergeOrderId(String mergeOrderId) {
        this.mergeOrderId = mergeOrderId;
    }

    @Override
    public String toString() {
        return "UPayOrderResult{" +
                "orderState=" + orderState +
                ", mergeOrderId='" + mergeOrderId + '\'' +
                '}';
    }
}
