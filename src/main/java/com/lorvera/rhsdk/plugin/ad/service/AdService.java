/*
 * Retrofit declaration of the two play endpoints, relative to the base URL that AdTaskClient
 * supplies. Each POST takes caller-built headers, including the signature, and a prebuilt request
 * body.
 */
package com.lorvera.rhsdk.plugin.ad.service;

import com.lorvera.rhsdk.plugin.ad.service.model.AdBaseResponse;
import com.lorvera.rhsdk.plugin.ad.service.model.AdFinishResult;
import com.lorvera.rhsdk.plugin.ad.service.model.AdStartResult;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface AdService {

    @POST("ad/play/start")
    Call<AdBaseResponse<AdStartResult>> adStart(@HeaderMap Map<String, String> heads, @Body RequestBody body);

    @POST("ad/play/finish")
    Call<AdBaseResponse<AdFinishResult>> adFinish(@HeaderMap Map<String, String> heads, @Body RequestBody body);

}
