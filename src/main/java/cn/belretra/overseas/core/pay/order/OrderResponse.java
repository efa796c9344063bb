/*
 * Gson model of the order-confirmation answer. It maps tars_ret, code, message and an untyped data
 * element through @SerializedName, with plain getters and setters and a toString that prints all
 * four.
 */
package cn.belretra.overseas.core.pay.order;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of overseaOrderConfirm. Only tars_ret 0 means confirmed; it starts at -1, so a body
 * without tars_ret (or none at all) never counts as confirmed.
 */
public class OrderResponse {

    @SerializedName("tars_ret")
    private int tars_ret = -1;

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private JsonElement data;

    public int getTars_ret() {
        return tars_ret;
    }

    public void setTars_ret(int tars_ret) {
        this.tars_ret = tars_ret;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "OrderResponse{" +
                "tars_ret=" + tars_ret +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
