/*
 * Reads and writes tb_track_events through Room. Inserts and updates replace any row with the same
 * event_id. Batch reads pick events for upload by status and priority, and status updates move
 * those events between states. resetStuckEvents depends on updateStatus having stamped
 * last_retry_time when an upload began, so events stuck in uploading return to pending. Cleanup
 * deletes rows by status or by timestamp age, and the count queries expose backlog size either
 * once or as a Flow that re-emits when the table changes.
 */
package cn.belretra.client.tracker

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * 埋点事件数据访问对象
 */
@Dao
interface TrackEventDao {
    
    /**
     * 插入单个事件
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(event: TrackEvent)
    
    /**
     * 批量插入事件
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(events: List<TrackEvent>)
    
    /**
     * 更新事件
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(event: TrackEvent)
    
    /**
     * 批量更新事件
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateAll(events: List<TrackEvent>)
    
    /**
     * 删除事件
     */
    @Delete
    suspend fun delete(event: TrackEvent)
    
    /**
     * 根据ID删除事件
     */
    @Query("DELETE FROM tb_track_events WHERE event_id = :eventId")
    suspend fun deleteById(eventId: String)
    
    /**
     * 批量删除事件
     */
    @Query("DELETE FROM tb_track_events WHERE event_id IN (:eventIds)")
    suspend fun deleteByIds(eventIds: List<String>)
    
    /**
     * 删除所有事件
     */
    @Query("DELETE FROM tb_track_events")
    suspend fun deleteAll()
    
    /**
     * 获取待上传的事件（按优先级和时间排序）
     */
    @Query("""
        SELECT * FROM tb_track_events 
        WHERE status = :status
        ORDER BY priority DESC, timestamp ASC
        LIMIT :limit
    """)
    /**
     * Sorting is priority first and age second. For example, a priority-3 event logged at 10:05
     * comes before a priority-1 event logged at 10:00, and among equal priorities the oldest
     * timestamp comes first. Retry count and expiry are not checked here, and at most limit rows
     * are returned, 50 by default.
     */
    suspend fun getPendingEvents(
        status: Int = TrackEvent.STATUS_PENDING,
        limit: Int = 50
    ): List<TrackEvent>
    
    /**
     * 获取可重试的事件
     */
    @Query("""
        SELECT * FROM tb_track_events 
        WHERE status = :status 
        AND retry_count < :maxRetry 
        ORDER BY priority DESC, timestamp ASC
        LIMIT :limit
    """)
    /**
     * This uses the same order and limit as getPendingEvents but also drops rows at the retry cap.
     * With the default 5, only retry_count values 0 to 4 are returned. Unlike canRetry, it does
     * not check age, so old events still in the table can be returned.
     */
    suspend fun getRetryableEvents(
        status: Int = TrackEvent.STATUS_PENDING,
        maxRetry: Int = TrackEvent.MAX_RETRY_COUNT,
        limit: Int = 50
    ): List<TrackEvent>
    
    /**
     * 更新事件状态
     */
    @Query("UPDATE tb_track_events SET status = :newStatus, last_retry_time = :changeTime WHERE event_id IN (:eventIds)")
    /**
     * The time of the change is kept in last_retry_time, so resetStuckEvents measures an upload
     * from when it began.
     */
    suspend fun updateStatus(eventIds: List<String>, newStatus: Int, changeTime: Long = System.currentTimeMillis())
    
    /**
     * 重置卡在上传中的事件
     */
    @Query("""
        UPDATE tb_track_events 
        SET status = :pendingStatus 
        WHERE status = :uploadingStatus 
        AND last_retry_time < :timeout
    """)
    /**
     * The default cutoff is recomputed on each call as now minus 300,000 ms. It is compared with
     * last_retry_time, which updateStatus sets when the upload begins, so only an upload running
     * for over five minutes is reset, however old its event is.
     */
    suspend fun resetStuckEvents(
        uploadingStatus: Int = TrackEvent.STATUS_UPLOADING,
        pendingStatus: Int = TrackEvent.STATUS_PENDING,
        timeout: Long = System.currentTimeMillis() - 5 * 60 * 1000 // 5分钟超时
    )
    
    /**
     * 删除已成功的事件
     */
    @Query("DELETE FROM tb_track_events WHERE status = :status")
    suspend fun deleteByStatus(status: Int = TrackEvent.STATUS_SUCCESS)
    
    /**
     * 删除过期事件
     */
    @Query("DELETE FROM tb_track_events WHERE timestamp < :expireTime")
    suspend fun deleteExpiredEvents(expireTime: Long)
    
    /**
     * 获取待上传事件数量
     */
    @Query("SELECT COUNT(*) FROM tb_track_events WHERE status = :status")
    suspend fun getPendingCount(status: Int = TrackEvent.STATUS_PENDING): Int
    
    /**
     * 观察待上传事件数量
     */
    @Query("SELECT COUNT(*) FROM tb_track_events WHERE status = :status")
    fun observePendingCount(status: Int = TrackEvent.STATUS_PENDING): Flow<Int>
    
    /**
     * 获取统计信息
     */
    @Query("""
        SELECT 
            COUNT(*) as total,
            SUM(CASE WHEN status = 0 THEN 1 ELSE 0 END) as pending,
            SUM(CASE WHEN status = 1 THEN 1 ELSE 0 END) as uploading,
            SUM(CASE WHEN status = 2 THEN 1 ELSE 0 END) as success,
            SUM(CASE WHEN status = 3 THEN 1 ELSE 0 END) as failed
        FROM tb_track_events
    """)
    /**
     * Room fills TrackStatistics by matching the column aliases total, pending, uploading, success
     * and failed to its constructor parameters, so renaming either side breaks the mapping. The 0
     * to 3 literals stand for the status constants, and a status outside that range counts only
     * toward total.
     */
    suspend fun getStatistics(): TrackStatistics
    
    /**
     * 根据事件ID查询
     */
    @Query("SELECT * FROM tb_track_events WHERE event_id = :eventId")
    suspend fun getById(eventId: String): TrackEvent?
    
    /**
     * 根据状态查询事件
     */
    @Query("SELECT * FROM tb_track_events WHERE status = :status ORDER BY timestamp DESC")
    suspend fun getByStatus(status: Int = TrackEvent.STATUS_PENDING): List<TrackEvent>
    
    /**
     * 获取所有事件
     */
    @Query("SELECT * FROM tb_track_events ORDER BY timestamp DESC")
    suspend fun getAll(): List<TrackEvent>
}
