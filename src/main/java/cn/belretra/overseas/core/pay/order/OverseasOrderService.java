/*
 * Retrofit declaration of the order-confirm POST, relative to the client's base URL; the caller
 * builds the headers and the body.
 */
package cn.belretra.overseas.core.pay.order;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface OverseasOrderService {
    @POST("overseaOrderConfirm")
    Call<OrderResponse> overseaOrderConfirm(@HeaderMap Map<String, String> headers, @Body RequestBody body);

}
