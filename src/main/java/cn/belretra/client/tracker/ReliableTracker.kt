/*
 * Records analytics events by adding common properties and writing them, off the caller's thread,
 * to a local repository. Uploads are handed to TrackUploadWorker when the pending count reaches
 * batchSize, when the network comes back, on flush or resume, and after an immediate upload fails.
 * init must run first: it builds the config, gets the repository, uploader and network monitor,
 * registers periodic upload and the network callback, and starts maintenance. Every public call
 * other than init, pause, resume and shutdown goes through ensureInitialized and throws before
 * init. All background work runs in one IO scope with a SupervisorJob, so one failed launch does
 * not cancel the others.
 */
package cn.belretra.client.tracker

import android.content.Context
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

/**
 * 埋点 SDK
 * 
 * 流程：
 * - 事件先写入本地数据库，再由 TrackUploadWorker 调度上传
 * - 待上报数量达到 batchSize 时立即触发上传
 * - 网络恢复时立即触发上传
 * - 启动时注册定期上传任务
 * 
 * 使用示例：
 * ```kotlin
 * // 1. 初始化
 * ReliableTracker.init(context)
 * 
 * // 2. 追踪事件
 * ReliableTracker.track("page_view", mapOf(
 *     "page_name" to "Home",
 *     "user_id" to "12345"
 * ))
 * ```
 */
object ReliableTracker {
    private const val TAG = "ReliableTracker"

    // 应用上下文
    private var appContextRef: WeakReference<Context>? = null
    /**
     * Throws the same message as ensureInitialized when the reference is null, which is the case
     * before init and after a failed init, or when the reference has been cleared.
     */
    private val appContext: Context
        get() = appContextRef?.get() ?: throw IllegalStateException(
            "ReliableTracker not initialized. Call ReliableTracker.init(context) first."
        )
    
    /**
     * init reads this flag twice, once outside its lock and once inside. shutdown uses getAndSet
     * on it, so only one shutdown call does the teardown.
     */
    private val isInitialized = AtomicBoolean(false)
    
    // 配置
    private lateinit var config: TrackerConfig
    
    // 核心组件
    private lateinit var repository: TrackEventRepository
    /**
     * These lateinit fields throw UninitializedPropertyAccessException if read before init assigns
     * them. ensureInitialized runs first to give a clearer error instead.
     */
    private lateinit var uploader: TrackUploader
    private lateinit var networkMonitor: NetworkMonitor
    
    // 协程作用域
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    /**
     * 初始化 SDK
     */
    fun init(context: Context, configBlock: (TrackerConfig.Builder.() -> Unit) = {}) {
        // This fast path skips the lock. A repeat call only logs, and its configBlock is ignored,
        // so the first config stays in force.
        if (isInitialized.get()) {
            Log.w(TAG, "ReliableTracker already initialized")
            return
        }

        synchronized(this) {
            // Checked again under the lock because two threads can both pass the first check
            // before either one sets the flag.
            if (isInitialized.get()) return

            try {
                // 0. 保存应用上下文（WeakReference）
                appContextRef = WeakReference(context.applicationContext)

                // 1. 构建配置
                config = TrackerConfig.Builder(appContext).apply(configBlock).build()

                // 2. 初始化数据库
                repository = TrackEventRepository.getInstance(appContext)

                // 3. 初始化上传器
                uploader = TrackUploader.getInstance(appContext)

                // 4. 初始化网络监控
                networkMonitor = NetworkMonitor.getInstance(appContext)

                // The flag is set before steps 5–7 because triggerUpload returns early while it is
                // false. Uploads requested from the network callback would otherwise be dropped.
                isInitialized.set(true)

                // 5. 启动定期上传任务
                startPeriodicUpload()

                // 6. 启动网络监控
                startNetworkMonitoring()

                // 7. 执行初始维护
                scope.launch {
                    // This runs in the background. init returns without waiting for maintenance to
                    // finish.
                    repository.performMaintenance()
                }

                Log.i(TAG, "ReliableTracker initialized successfully")
            } catch (e: Exception) {
                // 回滚初始化状态，禁用追踪器（但不崩溃）
                isInitialized.set(false)
                // The flag goes back to false, so a later init call retries every step. Fields
                // assigned by steps that succeeded keep their values until then.
                appContextRef = null
                Log.e(TAG, "ReliableTracker init failed, tracker is disabled", e)
            }
        }
    }

    /**
     * 检查是否已初始化，未初始化则抛异常
     */
    private fun ensureInitialized() {
        if (!isInitialized.get()) {
            throw IllegalStateException(
                "ReliableTracker not initialized. Call ReliableTracker.init(context) first."
            )
        }
    }
    
    // ==================== 追踪 API ====================
    
    /**
     * 追踪事件（普通优先级）
     * 
     * @param eventName 事件名称
     * @param properties 事件属性
     */
    fun track(eventName: String, properties: Map<String, Any?> = emptyMap()) {
        // All three priority variants share trackWithPriority and differ only in the priority
        // constant they pass.
        trackWithPriority(eventName, properties, TrackEvent.PRIORITY_NORMAL)
    }
    
    /**
     * 追踪事件（低优先级）
     */
    fun trackLow(eventName: String, properties: Map<String, Any?> = emptyMap()) {
        trackWithPriority(eventName, properties, TrackEvent.PRIORITY_LOW)
    }
    
    /**
     * 追踪事件（高优先级）
     */
    fun trackHigh(eventName: String, properties: Map<String, Any?> = emptyMap()) {
        trackWithPriority(eventName, properties, TrackEvent.PRIORITY_HIGH)
    }

    /**
     * 追踪事件（立即上报）
     *
     * 事件会立即尝试上报。
     * 如果网络不可用或上报失败，事件将保存到本地等待后续重试。
     *
     * @param eventName 事件名称
     * @param properties 事件属性
     */
    fun trackImmediate(eventName: String, properties: Map<String, Any?> = emptyMap()) {
        // This runs on the caller's thread before anything is launched, so an uninitialized
        // tracker throws here and not inside the coroutine.
        ensureInitialized()
        // When tracking is disabled, the event is dropped without being stored.
        if (!config.isEnabled) return

        // toMap makes a new map, so later changes by the caller to its own map do not affect the
        // queued event.
        val propsSnapshot = properties.toMap()

        scope.launch {
            try {
                val mergedProperties = mergeProperties(propsSnapshot)
                val event = TrackEvent(
                    eventId = TrackEventRepository.generateEventId(),
                    eventName = eventName,
                    eventData = mergedProperties,
                    priority = TrackEvent.PRIORITY_IMMEDIATE
                )

                // 如果网络不可用，直接保存到数据库
                if (!networkMonitor.isNetworkAvailable()) {
                    Log.w(TAG, "Network unavailable, saving to database: $eventName")
                    // The event is stored as HIGH, not IMMEDIATE. No upload is triggered here; the
                    // network-recovery callback calls triggerUpload later.
                    repository.saveEvent(event.copy(priority = TrackEvent.PRIORITY_HIGH))
                    return@launch
                }

                // 直接尝试上传
                val result = uploader.uploadSingle(event)

                // Any result other than Success takes the fallback path and is saved for retry.
                if (result is UploadResult.Success) {
                    Log.d(TAG, "Immediate track success: $eventName")
                } else {
                    // 上传失败，保存到数据库等待重试
                    Log.w(TAG, "Immediate track failed, saving to database: $eventName")
                    repository.saveEvent(event.copy(priority = TrackEvent.PRIORITY_HIGH))
                    // 触发上传任务
                    triggerUpload()
                }
            } catch (e: Exception) {
                // If the save itself throws, the event is only logged and then lost.
                Log.e(TAG, "Failed to track immediate event: $eventName", e)
            }
        }
    }

    private fun trackWithPriority(
        eventName: String,
        properties: Map<String, Any?>,
        priority: Int
    ) {
        ensureInitialized()
        if (!config.isEnabled) return

        val propsSnapshot = properties.toMap()

        // 异步写入数据库（快速返回）
        scope.launch {
            // The order is merge, then save, then count. Because of this, the pending count
            // checked afterwards already includes this event.
            try {
                // 合并公共属性
                val mergedProperties = mergeProperties(propsSnapshot)

                // 保存到数据库
                repository.saveEvent(eventName, mergedProperties, priority)

                Log.d(TAG, "Event saved: $eventName")

                // 检查是否需要立即上传
                checkAndTriggerUpload()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to save event: $eventName", e)
            }
        }
    }
    
    /**
     * 批量追踪事件
     * 
     * 适用于一次性记录多个事件的场景
     */
    fun trackBatch(events: List<Pair<String, Map<String, Any?>>>) {
        ensureInitialized()
        if (!config.isEnabled) return

        // 拷贝属性，防止外部修改
        val eventsSnapshot = events.map { (name, props) -> name to props.toMap() }

        scope.launch {
            try {
                // Each event gets its own id and its own merged properties. All of them are stored
                // as NORMAL, whatever their kind.
                val mergedEvents = eventsSnapshot.map { (name, props) ->
                    TrackEvent(
                        eventId = TrackEventRepository.generateEventId(),
                        eventName = name,
                        eventData = mergeProperties(props),
                        priority = TrackEvent.PRIORITY_NORMAL
                    )
                }

                // All events are saved in a single call. An exception here skips
                // checkAndTriggerUpload for the whole batch.
                repository.saveEvents(mergedEvents)

                // events.size matches the snapshot size, because the snapshot is mapped one to one
                // from events.
                Log.d(TAG, "Batch events saved: ${events.size}")

                checkAndTriggerUpload()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to save batch events", e)
            }
        }
    }
    
    // ==================== 控制 API ====================
    
    /**
     * 立即触发上传
     * 
     * 会在后台执行上传，不阻塞调用线程
     */
    fun flush() {
        // flush does not check config.isEnabled, so it still enqueues an upload when tracking is
        // disabled.
        ensureInitialized()
        triggerUpload()
    }
    
    /**
     * 检查数量并触发上传
     */
    private suspend fun checkAndTriggerUpload() {
        val pendingCount = repository.getPendingCount()
        
        // For example, with batchSize 50 a count of 49 does nothing and 50 triggers an upload.
        // Every later save, while the count stays at 50 or more, calls triggerUpload again.
        if (pendingCount >= config.batchSize) {
            triggerUpload()
        }
    }
    
    /**
     * 触发上传任务
     */
    private fun triggerUpload() {
        // This returns silently instead of throwing, because it is also called from the network
        // callback and from coroutines that may still run after shutdown.
        if (!isInitialized.get()) return
        TrackUploadWorker.enqueueImmediate(appContext)
    }
    
    /**
     * 启动定期上传任务
     */
    private fun startPeriodicUpload() {
        TrackUploadWorker.enqueuePeriodicUpload(appContext)
    }
    
    /**
     * 启动网络监控
     */
    private fun startNetworkMonitoring() {
        // Only a change to available triggers an upload. Losing the network does nothing here.
        networkMonitor.startMonitoring { isNetworkAvailable ->
            if (isNetworkAvailable) {
                // 网络恢复时立即触发上传
                Log.d(TAG, "Network recovered, triggering upload")
                triggerUpload()
            }
        }
    }
    
    /**
     * 合并公共属性
     */
    private fun mergeProperties(eventProperties: Map<String, Any?>): Map<String, Any> {
        // With map plus, the right operand wins on duplicate keys, so event properties override
        // common ones. For example, common {"user_id" to "a"} plus event {"user_id" to "b"} gives
        // "b".
        // Null values are dropped: the stored eventData holds no nulls.
        return (config.getCommonProperties() + eventProperties).mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
    }
    
    // ==================== 配置 API ====================
    
    /**
     * 设置公共属性
     */
    fun setCommonProperty(key: String, value: Any?) {
        ensureInitialized()
        // If a null value is stored in the config, mergeProperties drops it, so that key never
        // reaches saved events.
        config.setCommonProperty(key, value)
    }
    
    /**
     * 设置用户 ID
     */
    fun setUserId(userId: String?) {
        ensureInitialized()
        if (userId != null) {
            // This is the same key the "user_id" example in mergeProperties uses. An event
            // property with that key still overrides it.
            config.setCommonProperty("user_id", userId)
        } else {
            config.removeCommonProperty("user_id")
        }
    }
    
    /**
     * 设置用户属性
     */
    fun setUserProperties(properties: Map<String, Any?>) {
        ensureInitialized()
        // Each key gets the "user_" prefix, so "age" becomes "user_age". A key "id" becomes
        // "user_id" and overwrites the value set by setUserId.
        properties.forEach { (key, value) ->
            config.setCommonProperty("user_$key", value)
        }
    }
    
    // ==================== 查询 API ====================
    
    /**
     * 获取待上报事件数量
     */
    suspend fun getPendingCount(): Int {
        ensureInitialized()
        return repository.getPendingCount()
    }

    /**
     * 监听待上报事件数量变化
     */
    fun observePendingCount(): Flow<Int> {
        ensureInitialized()
        // The Flow is collected in the caller's own scope, not in this object's scope, so shutdown
        // does not stop a collector.
        return repository.observePendingCount()
    }

    /**
     * 获取统计信息
     */
    suspend fun getStatistics(): TrackStatistics {
        ensureInitialized()
        return repository.getStatistics()
    }
    
    /**
     * 当前是否有网络
     */
    fun isNetworkAvailable(): Boolean {
        ensureInitialized()
        return networkMonitor.isNetworkAvailable()
    }
    
    // ==================== 生命周期 API ====================
    
    /**
     * 暂停 SDK（空操作）
     */
    fun pause() {
    }
    
    /**
     * 恢复 SDK
     */
    fun resume() {
        // Unlike the ensureInitialized callers, this returns quietly before init or after
        // shutdown.
        if (!isInitialized.get()) return
        
        scope.launch {
            val pendingCount = repository.getPendingCount()
            // An upload is triggered only when at least one event is waiting.
            if (pendingCount > 0) {
                triggerUpload()
            }
        }
    }
    
    /**
     * 关闭 SDK（停止网络监控并取消进行中的协程；之后需重新 init）
     */
    fun shutdown() {
        // The lateinit fields and appContextRef keep their values. A later init reassigns them,
        // because the flag is false again.
        if (!isInitialized.getAndSet(false)) return
        
        // Monitoring is stopped first, so the callback cannot start new uploads while the jobs are
        // being cancelled.
        networkMonitor.stopMonitoring()
        // Cancelling the scope's jobs also cancels saves and uploads still running from earlier
        // track calls. The scope itself stays usable, so a later init starts tracking again.
        scope.coroutineContext.cancelChildren()
        
        Log.i(TAG, "ReliableTracker shutdown")
    }
    
    /**
     * 清空所有事件（谨慎使用）
     */
    suspend fun clearAllEvents() {
        ensureInitialized()
        // Events are deleted whether or not upload work is already enqueued.
        repository.deleteAllEvents()
        Log.w(TAG, "All events cleared")
    }
    
    /**
     * 取消所有上传任务
     */
    fun cancelAllUploads() {
        ensureInitialized()
        // Later calls to triggerUpload still enqueue new immediate work. startPeriodicUpload runs
        // only inside init, which returns early while the tracker is initialized.
        TrackUploadWorker.cancelAll(appContext)
        Log.w(TAG, "All upload tasks cancelled")
    }
}
