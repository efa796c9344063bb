package cn.belretra.client.tracker

/**
 * 埋点事件的网络传输数据模型
 */
data class TrackEventDto(
    val eventId: String,
    val eventName: String,
    val eventData: Map<String, Any>,
    val timestamp: Long
)
