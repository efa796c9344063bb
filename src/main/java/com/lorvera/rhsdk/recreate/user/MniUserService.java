/*
 * Retrofit interface declaring the account endpoints that MiniUserTaskClient calls. Every method
 * is a POST that takes a caller-built header map and a raw RequestBody. Each returns a Call
 * wrapping MiniResponse, with Void for endpoints whose reply carries no data.
 */
package com.lorvera.rhsdk.recreate.user;

import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AntiAddictionData;
import com.lorvera.rhsdk.recreate.bean.KycStateInfo;
import com.lorvera.rhsdk.recreate.bean.RemainPlayTimeData;
import com.lorvera.rhsdk.recreate.bean.ThirdInfos;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface MniUserService {
    /**
     * Paths fall under the baseV2, realV2 and authV2 prefixes. None starts with a slash, so
     * Retrofit resolves each relative to the base URL path supplied by MiniBaseClient instead of
     * replacing that path.
     */
    @POST("baseV2/logout")
    Call<MiniResponse<Void>> logout(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

    /**
     * The two realV2 endpoints return typed data, AntiAddictionData and RemainPlayTimeData, which
     * MiniUserTaskClient passes to its callbacks unchanged.
     */
    @POST("realV2/antiAddiction")
    Call<MiniResponse<AntiAddictionData>> antiAddiction(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

    @POST("realV2/getRemainPlayTime")
    Call<MiniResponse<RemainPlayTimeData>> getRemainPlayTime(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

    @POST("authV2/thirdBind")
    Call<MiniResponse<Void>> thirdBind(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

    @POST("authV2/queryThirdUserList")
    Call<MiniResponse<ThirdInfos>> queryThirdUserList(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

    @POST("baseV2/sendDelVCode")
    Call<MiniResponse<Void>> sendDelVCode(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

    @POST("baseV2/checkVCode")
    Call<MiniResponse<Void>> checkVCode(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

    @POST("baseV2/delAccount")
    Call<MiniResponse<Void>> delAccount(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

    @POST("baseV2/sendKycVCode")
    Call<MiniResponse<Void>> sendKycVCode(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

    @POST("baseV2/verifyKyc")
    Call<MiniResponse<Void>> verifyKyc(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

    @POST("baseV2/queryKycStatus")
    Call<MiniResponse<KycStateInfo>> queryKycStatus(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

    @POST("baseV2/silentLogin")
    Call<MiniResponse<Void>> silentLogin(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);
}
