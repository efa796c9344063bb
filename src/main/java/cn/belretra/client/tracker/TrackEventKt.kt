@file:JvmName("TrackEventKt")

package cn.belretra.client.tracker

/**
 * TrackEvent 扩展函数
 */
fun TrackEvent.toDto() = TrackEventDto(
    eventId = eventId,
    eventName = eventName,
    eventData = eventData,
    timestamp = timestamp
)
