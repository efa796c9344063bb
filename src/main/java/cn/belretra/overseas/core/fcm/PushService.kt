/*
 * Retrofit API with one call that posts push report data to thirduser/report with caller-supplied
 * headers.
 */
package cn.belretra.overseas.core.fcm

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface PushService {
    @POST("thirduser/report")
    fun reportPushData(@HeaderMap header: Map<String, String>,@Body requestBody: RequestBody): Call<PushResponse>
}
