/*
 * Keeps one repository per process over the TrackDatabase DAO, and runs its saves, updates,
 * deletes and queries for tracking events on Dispatchers.IO. An event is saved first, then marked
 * uploading, and then either deleted on success or rewritten by markAsFailed as a retry copy or a
 * failed one. performMaintenance chains three cleanups: expired events, stuck events and
 * success-status rows. The one non-suspending call, observePendingCount, returns the DAO's Flow
 * unchanged.
 */
package cn.belretra.client.tracker

import android.content.Context
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * 事件仓库
 * 封装数据访问层，提供业务方法
 */
class TrackEventRepository private constructor(context: Context) {
    
    /**
     * Calls applicationContext again, so the database never holds a shorter-lived context even if
     * the constructor is reached another way.
     */
    private val database = TrackDatabase.getInstance(context.applicationContext)
    private val dao = database.trackEventDao()
    
    companion object {
        // Volatile makes a finished instance written inside the lock visible to threads that read
        // it on the unlocked fast path of getInstance.
        @Volatile
        private var instance: TrackEventRepository? = null
        
        /**
         * 获取仓库实例
         */
        fun getInstance(context: Context): TrackEventRepository {
            // This is double-checked locking: once the instance is set, it is returned without
            // locking. The second null check inside synchronized stops two racing threads from
            // each building a repository.
            return instance ?: synchronized(this) {
                instance ?: TrackEventRepository(context.applicationContext).also { instance = it }
            }
        }
        
        /**
         * 生成事件ID
         * 格式：时间戳_UUID前8位
         */
        fun generateEventId(): String {
            val timestamp = System.currentTimeMillis()
            val uuid = UUID.randomUUID().toString().take(8)
            // The ID is the millisecond timestamp, an underscore, then the first 8 characters of a
            // random UUID string. Those characters are the hex digits before its first hyphen, so
            // two events in the same millisecond still differ unless those digits collide.
            return "${timestamp}_$uuid"
        }
    }
    
    // ========== 保存操作 ==========
    
    /**
     * 保存事件
     */
    suspend fun saveEvent(event: TrackEvent) = withContext(Dispatchers.IO) {
        dao.insert(event)
    }
    
    /**
     * 保存事件（使用便捷方法）
     */
    suspend fun saveEvent(
        eventName: String,
        eventData: Map<String, Any>,
        priority: Int = TrackEvent.PRIORITY_NORMAL
    ) = withContext(Dispatchers.IO) {
        // Fields not passed here take TrackEvent's constructor defaults.
        val event = TrackEvent(
            eventId = generateEventId(),
            eventName = eventName,
            eventData = eventData,
            priority = priority
        )
        dao.insert(event)
        // The block's last expression is its result, so the caller gets back the built event with
        // its generated eventId.
        event
    }
    
    /**
     * 批量保存事件
     */
    suspend fun saveEvents(events: List<TrackEvent>) = withContext(Dispatchers.IO) {
        dao.insertAll(events)
    }
    
    // ========== 更新操作 ==========
    
    /**
     * 更新事件
     */
    suspend fun updateEvent(event: TrackEvent) = withContext(Dispatchers.IO) {
        dao.update(event)
    }
    
    /**
     * 批量更新事件
     */
    suspend fun updateEvents(events: List<TrackEvent>) = withContext(Dispatchers.IO) {
        dao.updateAll(events)
    }
    
    // ========== 删除操作 ==========
    
    /**
     * 删除事件
     */
    suspend fun deleteEvent(event: TrackEvent) = withContext(Dispatchers.IO) {
        dao.delete(event)
    }
    
    /**
     * 根据ID删除事件
     */
    suspend fun deleteEventById(eventId: String) = withContext(Dispatchers.IO) {
        dao.deleteById(eventId)
    }
    
    /**
     * 批量删除事件
     */
    suspend fun deleteEventsByIds(eventIds: List<String>) = withContext(Dispatchers.IO) {
        // 每批最多500个ID，分批次删除
        val batchSize = 500
        // With 1200 IDs, chunked(500) gives batches of 500, 500 and 200, each sent as a separate
        // DAO call. An empty list makes no DAO call.
        eventIds.chunked(batchSize).forEach { batch ->
            dao.deleteByIds(batch)
        }
    }
    
    /**
     * 删除已成功的事件
     */
    suspend fun deleteSuccessEvents() = withContext(Dispatchers.IO) {
        // markAsSuccess deletes rows instead of setting STATUS_SUCCESS, so this removes only rows
        // that reached that status another way.
        dao.deleteByStatus(TrackEvent.STATUS_SUCCESS)
    }
    
    /**
     * 删除过期事件（7天前）
     */
    suspend fun deleteExpiredEvents() = withContext(Dispatchers.IO) {
        // EVENT_EXPIRE_TIME is 604800000 ms (7 × 24 × 3600 × 1000), so events created more than
        // seven days before now are removed.
        val expiryTime = System.currentTimeMillis() - TrackEvent.EVENT_EXPIRE_TIME
        dao.deleteExpiredEvents(expiryTime)
    }
    
    /**
     * 清空所有事件
     */
    suspend fun deleteAllEvents() = withContext(Dispatchers.IO) {
        dao.deleteAll()
    }
    
    // ========== 查询操作 ==========
    
    /**
     * 根据ID查询事件
     */
    suspend fun getEventById(eventId: String): TrackEvent? = withContext(Dispatchers.IO) {
        dao.getById(eventId)
    }
    
    /**
     * 查询待上报的事件
     */
    suspend fun getPendingEvents(limit: Int = 50): List<TrackEvent> = 
        withContext(Dispatchers.IO) {
            dao.getPendingEvents(limit = limit)
        }
    
    /**
     * 获取待上报事件数量
     */
    suspend fun getPendingCount(): Int = withContext(Dispatchers.IO) {
        dao.getPendingCount()
    }
    
    /**
     * 监听待上报事件数量（Flow）
     */
    fun observePendingCount(): Flow<Int> {
        // This has no withContext because it only returns the Flow; what thread the work runs on
        // depends on the DAO's Flow and on the collector.
        return dao.observePendingCount()
    }
    
    /**
     * 查询可重试的失败事件
     */
    suspend fun getRetryableEvents(limit: Int = 50): List<TrackEvent> = 
        withContext(Dispatchers.IO) {
            dao.getRetryableEvents(limit = limit)
        }
    
    /**
     * 获取统计信息
     */
    suspend fun getStatistics(): TrackStatistics = withContext(Dispatchers.IO) {
        dao.getStatistics()
    }
    
    // ========== 状态管理 ==========
    
    /**
     * 标记事件为上报中
     */
    suspend fun markAsUploading(eventIds: List<String>) = withContext(Dispatchers.IO) {
        dao.updateStatus(eventIds, TrackEvent.STATUS_UPLOADING)
    }
    
    /**
     * 标记事件为上报成功
     * 直接删除已成功的事件，不保留在数据库中
     */
    suspend fun markAsSuccess(eventIds: List<String>) = withContext(Dispatchers.IO) {
        // 直接删除成功的事件
        deleteEventsByIds(eventIds)
    }
    
    /**
     * 标记事件为上报失败
     */
    suspend fun markAsFailed(events: List<TrackEvent>) = withContext(Dispatchers.IO) {
        // Each event that canRetry becomes its createRetryEvent copy, and every other event
        // becomes a copy with STATUS_FAILED. Then one updateAll writes the whole list.
        val failedEvents = events.map { event ->
            if (event.canRetry()) {
                event.createRetryEvent()
            } else {
                event.copy(status = TrackEvent.STATUS_FAILED)
            }
        }
        dao.updateAll(failedEvents)
    }
    
    /**
     * 重置卡住的事件
     */
    suspend fun resetStuckEvents() = withContext(Dispatchers.IO) {
        dao.resetStuckEvents()
    }
    
    // ========== 维护操作 ==========
    
    /**
     * 执行数据库维护
     * - 清理过期数据
     * - 重置卡住的事件
     * - 清理已成功的事件
     */
    suspend fun performMaintenance() = withContext(Dispatchers.IO) {
        // 清理过期事件
        deleteExpiredEvents()
        
        // 重置卡住的事件
        resetStuckEvents()
        
        // 清理已成功的事件
        deleteSuccessEvents()
    }
}
