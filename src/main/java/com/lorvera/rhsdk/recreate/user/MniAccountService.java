/*
 * One generic POST serves every account endpoint: the path is passed on each call through @Url,
 * the headers as a map, and the raw ResponseBody comes back unparsed.
 */
package com.lorvera.rhsdk.recreate.user;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit API for the own-account endpoints. The body comes back as text because MNWDataParser
 * reads it (tars_ret, data).
 */
public interface MniAccountService {

    @POST
    Call<ResponseBody> post(@Url String path, @HeaderMap Map<String, String> headers, @Body RequestBody requestBody);
}
