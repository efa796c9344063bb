/*
 * Sealed result of an upload: success with per-id outcomes, or a network, server or parse failure.
 */
package cn.belretra.client.tracker

/**
 * 上传结果
 */
sealed class UploadResult {
    data class Success(
        val successIds: List<String>,
        val failedIds: List<String> = emptyList()
    ) : UploadResult()

    data class NetworkError(
        val message: String,
        val cause: Throwable? = null
    ) : UploadResult()

    /**
     * Only this case carries a status code; isRetryable defaults to true unless the caller passes
     * false.
     */
    data class ServerError(
        val code: Int,
        val message: String,
        val isRetryable: Boolean = true
    ) : UploadResult()

    data class ParseError(
        val message: String,
        val cause: Throwable? = null
    ) : UploadResult()
}
