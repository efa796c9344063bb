/*
 * Immutable result of an order-creation call. The three values are fixed by the constructor and
 * exposed only through getters.
 */
package com.lorvera.rhsdk.bean;

/**
 * 服务端创建订单的结果
 */
public class LorveRaOrderBean {
    private String mergeOrderId;
    private String cpOrderId;
    private String content;

    /**
     * Any argument may be null. Nothing is checked, and toString then prints null for that field.
     */
    public LorveRaOrderBean(String mergeOrderId, String cpOrderId, String content) {
        this.mergeOrderId = mergeOrderId;
        this.cpOrderId = cpOrderId;
        this.content = content;
    }

    public String getMergeOrderId() {
        return mergeOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "LorveRaOrderBean{mergeOrderId='" + mergeOrderId + "', cpOrderId='" + cpOrderId + "', content='" + content + "'}";
    }
}
