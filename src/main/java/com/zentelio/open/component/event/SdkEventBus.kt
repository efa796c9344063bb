/*
 * A process-wide event bus: callers post SdkEvent values into one hot shared flow, and any
 * coroutine collecting `events` receives them. The two listenOnce variants each start a coroutine
 * in the caller's scope that waits for the first event of a given type, then call the listener on
 * it.
 */
package com.zentelio.open.component.event

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * SDK 内部事件总线。线程安全，SDK 内部广播事件，订阅方即可收到。
 */
object SdkEventBus {

    /**
     * With replay 0, a collector sees only events emitted after it subscribes, and an event posted
     * with no collectors is lost. Up to 64 events queue for slow collectors; past that, the oldest
     * queued one is discarded.
     */
    private val mutableEvents = MutableSharedFlow<SdkEvent>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val events: SharedFlow<SdkEvent> = mutableEvents.asSharedFlow()

    /**
     * 发布 SDK 事件，缓冲区满时记录日志
     */
    fun post(event: SdkEvent) {
        if (!mutableEvents.tryEmit(event)) {
            Log.e("SdkEventBus", "Event dropped: $event (buffer full)")
        }
    }

    /**
     * 发布 SDK 事件，不记录丢弃日志
     */
    @JvmStatic
    @JvmName("postInternal")
    fun postInternal(event: SdkEvent) {
        mutableEvents.tryEmit(event)
    }

    /**
     * 一次性监听，收到第一个匹配的事件后自动取消订阅。
     * 超时未收到则静默放弃。
     *
     * @param scope 协程作用域（如 Activity 的 lifecycleScope）
     * @param listener 事件回调
     * @param timeoutMs 超时时间，默认 30 秒
     */
    @JvmStatic
    inline fun <reified T : SdkEvent> listenOnce(
        scope: CoroutineScope,
        listener: OneShotListener<T>,
        timeoutMs: Long = 30_000
    ) {
        scope.launch {
            // Collection starts only when the launched coroutine runs, so events posted before
            // that are missed. A timeout yields null and the listener is skipped; first() ends the
            // subscription after one match.
            val event = withTimeoutOrNull(timeoutMs) {
                events.filterIsInstance<T>().first()
            }
            if (event != null) {
                listener.onEvent(event)
            }
        }
    }

    /**
     * Java 调用版本：一次性监听指定类型事件。
     */
    @JvmStatic
    fun <T : SdkEvent> listenOnce(
        scope: CoroutineScope,
        eventClass: Class<T>,
        listener: OneShotListener<T>,
        timeoutMs: Long = 30_000
    ) {
        scope.launch {
            val event = withTimeoutOrNull(timeoutMs) {
                // isInstance keeps subclasses of eventClass too, so the unchecked cast to T holds
                // for every event that passes.
                events.filter { eventClass.isInstance(it) }
                    .first() as T
            }
            if (event != null) {
                listener.onEvent(event)
            }
        }
    }

    /**
     * 一次性事件监听回调接口
     */
    fun interface OneShotListener<T : SdkEvent> {
        fun onEvent(event: T)
    }
}
