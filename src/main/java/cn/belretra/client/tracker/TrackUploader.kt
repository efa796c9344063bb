/*
 * Sends batches of tracking events as one JSON POST and turns the HTTP outcome into an
 * UploadResult. uploadBatch builds the body from each event's eventData, adds signed headers from
 * fillHeaders and wrapAuthorization plus the configured custom headers, runs the call
 * synchronously on the IO dispatcher, and passes the response to handleResponse. OkHttp runs
 * application interceptors in the order they are added, so the redirect interceptor wraps the
 * retry loop, and every retry attempt passes through the logging interceptor. A single shared
 * instance comes from getInstance.
 */
package cn.belretra.client.tracker

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.zentelio.minicore.net.ServerRedirect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 上报器，使用OkHttp发送请求
 */
class TrackUploader private constructor(context: Context) {
    
    /**
     * Holding the application context rather than the caller's context keeps this long-lived
     * singleton from retaining a shorter-lived component.
     */
    private val appContext: Context = context.applicationContext

    private val config: TrackerConfig = TrackerConfig.getInstance(appContext)
    private val gson = Gson()
    
    /**
     * OkHttp客户端（懒加载）
     */
    private val httpClient: OkHttpClient by lazy {
        // Timeouts are read from the config only once, when the client is first used, so later
        // config changes do not reach an already built client.
        OkHttpClient.Builder()
            .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(ServerRedirect.interceptor())
            .addInterceptor(RetryInterceptor(2))
            .addInterceptor(LoggingInterceptor())
            .build()
    }
    
    /**
     * 批量上报事件
     */
    suspend fun uploadBatch(events: List<TrackEvent>): UploadResult = withContext(Dispatchers.IO) {
        // An empty batch returns Success with no ids and makes no network call.
        if (events.isEmpty()) {
            return@withContext UploadResult.Success(emptyList())
        }

        // UnknownHostException and SocketTimeoutException are subclasses of IOException, so they
        // must be caught before it to keep their specific messages. Any non-IO failure is reported
        // as ParseError.
        try {
            // 构建请求体
            val reqList = buildCollectReqList(events)
            val requestBody = toRequestBody(reqList)

            // 构建请求头
            val headers = fillHeaders(config.reportKey, config.tenementId)
            // addHeader appends rather than replaces, so a custom header that has the same name as
            // a signed header is sent as a second value.
            val request = Request.Builder()
                .url(config.uploadUrl)
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .apply {
                    headers.forEach { (key, value) ->
                        addHeader(key, value)
                    }
                    config.customHeaders.forEach { (key, value) ->
                        addHeader(key, value)
                    }
                }
                .build()
            
            // 发送请求
            Log.d(TAG, "Uploading batch: ${events.size} events")
            
            // execute blocks until the retry interceptor has finished, and its backoff sleeps
            // happen on this IO thread.
            val response = httpClient.newCall(request).execute()
            handleResponse(response, events)
        } catch (e: UnknownHostException) {
            Log.w(TAG, "DNS resolution failed", e)
            UploadResult.NetworkError("DNS resolution failed: ${e.message}", e)
        } catch (e: SocketTimeoutException) {
            Log.w(TAG, "Request timeout", e)
            UploadResult.NetworkError("Request timeout: ${e.message}", e)
        } catch (e: IOException) {
            Log.w(TAG, "Network error", e)
            UploadResult.NetworkError("Network error: ${e.message}", e)
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error", e)
            UploadResult.ParseError("Unexpected error: ${e.message}", e)
        }
    }
    
    /**
     * 单个事件上报（立即上报）
     */
    suspend fun uploadSingle(event: TrackEvent): UploadResult = withContext(Dispatchers.IO) {
        uploadBatch(listOf(event))
    }

    private fun buildCollectReqList(events: List<TrackEvent>): List<Map<String, Any>> {
        return events.map { it.eventData }
    }

    private fun toRequestBody(reqList: List<Map<String, Any>>): RequestBody {
        // For example, two events become {"req":[{...},{...}]}, where each element is that event's
        // eventData map.
        val body = mapOf("req" to reqList)
        val json = gson.toJson(body)

        return json.toRequestBody(JSON_MEDIA_TYPE)
    }

    private fun fillHeaders(secretKey: String, tenementId: String): Map<String, String> {
        // The same timestamp goes into the header and into the digest, so the receiver can
        // recompute the signature from the headers and its copy of the key.
        val timestamp = System.currentTimeMillis()
        val authorization = wrapAuthorization(timestamp, secretKey, tenementId)
        val headersMap = mutableMapOf<String, String>()

        headersMap["timestamp"] = timestamp.toString()
        headersMap["tenementId"] = tenementId
        headersMap["componentId"] = config.componentId
        headersMap["Authorization"] = authorization
        headersMap["mVersion"] = UPLOAD_VERSION

        return headersMap

    }

    /**
     * For componentId c1, tenement t9 and timestamp 1000, the hashed bytes are
     * "componentId=c1&tenementId=t9&timestamp=1000&" followed directly by the key.
     */
    private fun wrapAuthorization(
        timeStamp: Long,
        secretKey: String,
        tenementId: String
    ): String {
        // The digest covers "componentId=C&tenementId=T&timestamp=TS&" followed directly by the
        // secret key with no separator; this order and format must match the receiving side.
        val digest = MessageDigest.getInstance("MD5")
        // 按顺序：componentId、tenementId、时间戳、secretKey
        digest.update("componentId=${config.componentId}&".toByteArray())
        digest.update("tenementId=$tenementId&".toByteArray())
        digest.update("timestamp=$timeStamp&".toByteArray())
        digest.update(secretKey.toByteArray())

        val hash = digest.digest()

        // MD5 gives 16 bytes, so the result is always 32 lowercase hex characters. "%02x" pads
        // 0x0a to "0a" and prints the signed byte -1 as "ff".
        return hash.joinToString("") { "%02x".format(it) }
    }
    
    /**
     * 处理响应
     */
    private fun handleResponse(response: Response, events: List<TrackEvent>): UploadResult {
        // string() consumes the body, so it is read once here and the same string is used for
        // logging and parsing.
        val responseBody = response.body?.string()
        Log.d(TAG, "Response: ${response.code}, body: $responseBody")
        
        return when {
            response.isSuccessful -> {
                // 解析响应
                try {
                    // A 2xx reply with a null or empty body counts as full success for every event
                    // in the batch.
                    if (!responseBody.isNullOrEmpty()) {
                        val result = gson.fromJson(responseBody, TrackResponse::class.java)
                        if (result.isSuccess()) {
                            UploadResult.Success(
                                successIds = result.successIds ?: events.map { it.eventId },
                                failedIds = result.failedIds ?: emptyList()
                            )
                        } else {
                            // On a 2xx reply, retryability depends on the code inside the body,
                            // not the HTTP status. For example, HTTP 200 with a body code of 503
                            // gives a retryable ServerError.
                            UploadResult.ServerError(
                                code = result.code,
                                message = result.message ?: "Unknown error",
                                isRetryable = isRetryableError(result.code)
                            )
                        }
                    } else {
                        // 空响应视为成功
                        UploadResult.Success(events.map { it.eventId })
                    }
                } catch (e: Exception) {
                    // An unparseable 2xx body is treated as delivered, so those events are
                    // reported as succeeded rather than failed.
                    Log.w(TAG, "Failed to parse response, treating as success", e)
                    UploadResult.Success(events.map { it.eventId })
                }
            }
            response.code in 500..599 -> {
                // 服务器错误，可重试
                UploadResult.ServerError(response.code, "Server error: ${response.message}", true)
            }
            // Among 4xx statuses, only 429 is marked retryable.
            response.code in 400..499 -> {
                // 客户端错误，429 可重试
                UploadResult.ServerError(
                    response.code,
                    "Client error: ${response.message}",
                    isRetryable = response.code == 429
                )
            }
            else -> {
                // 其他错误
                UploadResult.ServerError(response.code, "Unexpected status: ${response.message}", false)
            }
        }
    }
    
    private fun isRetryableError(code: Int): Boolean {
        return code in listOf(-1, 429, 500, 502, 503, 504)
    }
    
    private fun generateBatchId(): String {
        return "${System.currentTimeMillis()}_${UUID.randomUUID().toString().take(8)}"
    }
    
    /**
     * 重试拦截器
     */
    private class RetryInterceptor(private val maxRetries: Int = 2) : Interceptor {
        /**
         * With maxRetries 2, the request is sent at most three times, and the waits are 1000 ms
         * and then 2000 ms, 3 s in total.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            var response: Response? = null
            var exception: IOException? = null
            
            for (attempt in 0..maxRetries) {
                try {
                    // The previous 5xx response is closed before proceeding again, which releases
                    // its connection.
                    response?.close()
                    response = chain.proceed(request)
                    
                    // Taken together, these conditions return at once on any status outside
                    // 500..599. Only 5xx responses and IO exceptions lead to another attempt.
                    if (response.isSuccessful || response.code in 400..499 || response.code !in 500..599) {
                        return response
                    }
                    
                    if (attempt < maxRetries) {
                        // 线性递增等待
                        Thread.sleep(1000L * (attempt + 1))
                        continue
                    }
                } catch (e: IOException) {
                    exception = e
                    // After the final attempt the IOException is rethrown, and uploadBatch reports
                    // it as a NetworkError.
                    if (attempt >= maxRetries) {
                        throw e
                    }
                    // 线性递增等待
                    Thread.sleep(1000L * (attempt + 1))
                }
            }
            
            // When the last attempt still gets a 5xx, the loop ends and that response is returned,
            // which handleResponse maps to a retryable ServerError.
            return response ?: throw exception ?: IOException("Unknown error after retries")
        }
    }
    
    /**
     * 日志拦截器
     */
    private class LoggingInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val startTime = System.currentTimeMillis()
            
            Log.d(TAG, "--> ${request.method} ${request.url}")
            // The Authorization value is replaced before logging, and every other header is
            // printed as sent.
            request.headers.forEach { (name, value) ->
                val maskedValue = if (name.equals("Authorization", ignoreCase = true)) {
                    "***MASKED***"
                } else {
                    value
                }
                Log.d(TAG, "    $name: $maskedValue")
            }
            
            // Writing the body into a buffer lets it be logged as UTF-8 text. The request is then
            // rebuilt from that text with the original content type, so the body sent matches what
            // was logged.
            request.body?.let { body ->
                val buffer = okio.Buffer()
                body.writeTo(buffer)
                val contentType = body.contentType()
                val bodyString = buffer.readUtf8()
                Log.d(TAG, "    body: $bodyString")
                val newRequestBody = bodyString.toRequestBody(contentType)
                val newRequest = request.newBuilder()
                    .method(request.method, newRequestBody)
                    .build()
                
                val response = chain.proceed(newRequest)
                val endTime = System.currentTimeMillis()
                Log.d(TAG, "<-- ${response.code} ${request.url} (${endTime - startTime}ms)")
                
                // Reading the response body consumes it, so a new body is built from the same
                // string below. Without that, the later read in handleResponse would find the body
                // already consumed. A null body becomes an empty one.
                val responseBody = response.body?.string()
                if (!responseBody.isNullOrEmpty()) {
                    Log.d(TAG, "    response: $responseBody")
                }
                
                return response.newBuilder()
                    .body(responseBody.orEmpty().toResponseBody(response.body?.contentType()))
                    .build()
            }
            
            // Bodiless requests skip the buffering step but log and rebuild the response in the
            // same way.
            val response = chain.proceed(request)
            val endTime = System.currentTimeMillis()
            Log.d(TAG, "<-- ${response.code} ${request.url} (${endTime - startTime}ms)")
            
            val responseBody = response.body?.string()
            if (!responseBody.isNullOrEmpty()) {
                Log.d(TAG, "    response: $responseBody")
            }
            
            return response.newBuilder()
                .body(responseBody.orEmpty().toResponseBody(response.body?.contentType()))
                .build()
        }
    }
    
    companion object {
        private const val TAG = "TrackUploader"
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        /**
         * This value is sent as the mVersion header on every upload.
         */
        private const val UPLOAD_VERSION = "101"

        @Volatile
        private var instance: TrackUploader? = null
        
        /**
         * Double-checked locking with the volatile field means at most one instance is created,
         * even when several threads call this at once.
         */
        fun getInstance(context: Context): TrackUploader {
            return instance ?: synchronized(this) {
                instance ?: TrackUploader(context.applicationContext).also { instance = it }
            }
        }
    }
}
