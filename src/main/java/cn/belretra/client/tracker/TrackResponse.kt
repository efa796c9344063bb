/*
 * Models the batch upload reply; isSuccess accepts a code of 200 or 0.
 */
package cn.belretra.client.tracker

/**
 * 批量上传的响应数据
 */
data class TrackResponse(
    val code: Int,
    val message: String?,
    val successIds: List<String>? = null,
    val failedIds: List<String>? = null
) {
    fun isSuccess() = code == 200 || code == 0
}
