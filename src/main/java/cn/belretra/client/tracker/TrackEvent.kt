/*
 * Holds one tracked event as a Room row, with its status and priority codes, its retry and age
 * checks, and its mapping to the network model. Status codes move between pending, uploading,
 * success and failed through the data access queries. createRetryEvent yields a copy with the
 * retry count raised and status back to pending, and canRetry decides whether that copy may still
 * be sent.
 */
package cn.belretra.client.tracker

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 埋点事件实体
 * 对应数据库表: tb_track_events
 */
@Entity(
    tableName = "tb_track_events",
    indices = [
        Index(value = ["timestamp"], name = "idx_timestamp"),
        Index(value = ["status"], name = "idx_status"),
        Index(value = ["event_name"], name = "idx_event_name")
    ]
)
/**
 * eventId is the primary key, so inserting the same id again replaces the row. timestamp and
 * createTime both default to construction time but are separate columns: the queries sort and
 * delete by timestamp, while isExpired reads createTime.
 */
data class TrackEvent(
    @PrimaryKey
    @ColumnInfo(name = "event_id")
    val eventId: String,
    
    @ColumnInfo(name = "event_name")
    val eventName: String,
    
    @ColumnInfo(name = "event_data")
    val eventData: Map<String, Any>,
    
    @ColumnInfo(name = "timestamp")
    val timestamp: Long = System.currentTimeMillis(),
    
    @ColumnInfo(name = "retry_count")
    val retryCount: Int = 0,
    
    @ColumnInfo(name = "priority")
    val priority: Int = 1,  // 0:低 1:中 2:高 3:紧急
    
    @ColumnInfo(name = "status")
    val status: Int = 0,  // 0:待上传 1:上传中 2:已成功 3:已失败
    
    @ColumnInfo(name = "create_time")
    val createTime: Long = System.currentTimeMillis(),
    
    @ColumnInfo(name = "last_retry_time")
    val lastRetryTime: Long = 0
) {
    companion object {
        // 状态常量
        const val STATUS_PENDING = 0
        /**
         * These values must match the literals 0 to 3 written into the statistics query.
         */
        const val STATUS_UPLOADING = 1
        const val STATUS_SUCCESS = 2
        const val STATUS_FAILED = 3
        
        // 优先级常量
        const val PRIORITY_LOW = 0
        /**
         * Pending queries sort by priority descending, so 3 is served before 0.
         */
        const val PRIORITY_NORMAL = 1
        const val PRIORITY_HIGH = 2
        const val PRIORITY_IMMEDIATE = 3
        
        // 最大重试次数
        const val MAX_RETRY_COUNT = 5
        
        // 事件过期时间（7天）
        const val EVENT_EXPIRE_TIME = 7 * 24 * 60 * 60 * 1000L
    }
    
    /**
     * 检查事件是否过期
     */
    fun isExpired(): Boolean {
        // The limit is 604,800,000 ms. The test is strict, so an event exactly seven days old is
        // not yet expired, while one eight days old is.
        return System.currentTimeMillis() - createTime > EVENT_EXPIRE_TIME
    }
    
    /**
     * 检查是否可以重试
     */
    fun canRetry(): Boolean {
        // With a limit of 5, an event with retryCount 4 may retry and one with 5 may not, which
        // matches the retry_count < maxRetry filter used by the queries.
        return retryCount < MAX_RETRY_COUNT && !isExpired()
    }
    
    /**
     * 创建重试版本
     */
    fun createRetryEvent(): TrackEvent {
        // The copy keeps eventId, so storing it overwrites the original row. It also keeps
        // timestamp and createTime, so retrying does not extend the event's lifetime.
        return this.copy(
            retryCount = retryCount + 1,
            status = STATUS_PENDING,
            lastRetryTime = System.currentTimeMillis()
        )
    }
}

/**
 * TrackEvent 扩展函数
 */
fun TrackEvent.toDto() = TrackEventDto(
    eventId = eventId,
    eventName = eventName,
    eventData = eventData,
    timestamp = timestamp
)
