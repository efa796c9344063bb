package cn.belretra.client.tracker

/**
 * 事件统计数据
 */
data class TrackStatistics(
    val total: Int,
    val pending: Int,
    val uploading: Int,
    val success: Int,
    val failed: Int
)
