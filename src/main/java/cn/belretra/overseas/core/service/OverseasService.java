/*
 * Retrofit endpoints for third-party login, quick registration and pay-result lookup, each a POST
 * with caller-built headers and body. The two login calls return a UToken wrapped in MiniResponse.
 */
package cn.belretra.overseas.core.service;

import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.verify.UToken;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface OverseasService {


    /**
     * 第三方登录
     */
    @POST("authV2/thirdLogin")
    Call<MiniResponse<UToken>> thirdLogin(@HeaderMap Map<String, String> map, @Body RequestBody body);

    /**
     * 快速注册登录
     */
    @POST("baseV2/quickReg")
    Call<MiniResponse<UToken>> quickReg(@HeaderMap Map<String, String> map, @Body RequestBody body);

    /**
     * 查询支付订单结果
     */
    @POST("order/queryPayResult")
    Call<MiniResponse<PayOrderResult>> queryPayResult(@HeaderMap Map<String, String> map, @Body RequestBody body);
}
