/*
 * Uploads locally stored tracking events to a server in batches, scheduled and run through
 * WorkManager. The companion builds one-time, delayed and periodic requests, each gated on a
 * connected network with exponential backoff starting at one minute, and enqueues them under fixed
 * unique names and tags. Each run of doWork reads a batch from the repository, flags it as
 * uploading, hands it to the uploader and then records per-event outcomes according to the result
 * type. When a successful batch leaves events pending, the worker enqueues another immediate run,
 * so a backlog drains one batch per run.
 */
package cn.belretra.client.tracker

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on the IO dispatcher and returns success, retry or failure; WorkManager decides when to
 * rerun it from that result and the request's backoff criteria.
 */
class TrackUploadWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        private const val TAG = "TrackUploadWorker"

        /**
         * Input-data keys written by the request builders; doWork reads the batch size back with
         * the same default of 50.
         */
        const val KEY_BATCH_SIZE = "batch_size"
        const val KEY_IS_RETRY = "is_retry"

        private const val DEFAULT_BATCH_SIZE = 50
        private const val PERIODIC_INTERVAL_MINUTES = 15L
        private const val MAX_BACKOFF_MINUTES = 60L
        /**
         * Base delay for exponential backoff, so WorkManager's waits between retries start at
         * about one minute and roughly double each attempt.
         */
        private const val INITIAL_BACKOFF_MINUTES = 1L

        /**
         * Unique work names: reusing one name lets enqueueUniqueWork and enqueueUniquePeriodicWork
         * decide, through their policies, whether a new request joins, replaces or is dropped
         * against existing work.
         */
        const val WORK_NAME_PERIODIC = "track_upload_periodic"
        const val WORK_NAME_IMMEDIATE = "track_upload_immediate"
        const val WORK_NAME_RETRY = "track_upload_retry"

        /**
         * 创建立即上传的工作请求
         */
        fun createImmediateWorkRequest(
            batchSize: Int = DEFAULT_BATCH_SIZE
        ): OneTimeWorkRequest {
            // The request carries the batch size and a false retry flag, and the tag track_upload
            // is how cancelAll finds it.
            return OneTimeWorkRequestBuilder<TrackUploadWorker>()
                .setInputData(
                    workDataOf(
                        KEY_BATCH_SIZE to batchSize,
                        KEY_IS_RETRY to false
                    )
                )
                .setConstraints(createNetworkConstraints())
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    INITIAL_BACKOFF_MINUTES,
                    TimeUnit.MINUTES
                )
                .addTag("track_upload")
                .build()
        }

        /**
         * 创建周期性上传工作请求
         */
        private fun createPeriodicWorkRequest(
            intervalMinutes: Long = PERIODIC_INTERVAL_MINUTES
        ): PeriodicWorkRequest {
            // Example: a configured 5 becomes 15 and 90 becomes 60, which the next line turns into
            // flex windows of 3 and 12 minutes.
            val safeInterval = intervalMinutes.coerceIn(15, 60)
            val flexInterval = (safeInterval / 5).coerceAtLeast(1)

            return PeriodicWorkRequestBuilder<TrackUploadWorker>(
                safeInterval, TimeUnit.MINUTES,
                flexInterval, TimeUnit.MINUTES
            )
                .setConstraints(createNetworkConstraints())
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    INITIAL_BACKOFF_MINUTES,
                    TimeUnit.MINUTES
                )
                .addTag("track_upload_periodic")
                .build()
        }

        /**
         * 创建延迟重试的工作请求
         */
        fun createRetryWorkRequest(
            delayMinutes: Long = INITIAL_BACKOFF_MINUTES,
            batchSize: Int = DEFAULT_BATCH_SIZE
        ): OneTimeWorkRequest {
            // Same shape as the immediate request but with is_retry true, its own tag, and an
            // initial delay before the first attempt; the network constraint still applies after
            // that delay.
            return OneTimeWorkRequestBuilder<TrackUploadWorker>()
                .setInputData(
                    workDataOf(
                        KEY_BATCH_SIZE to batchSize,
                        KEY_IS_RETRY to true
                    )
                )
                .setConstraints(createNetworkConstraints())
                .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    INITIAL_BACKOFF_MINUTES,
                    TimeUnit.MINUTES
                )
                .addTag("track_upload_retry")
                .build()
        }

        /**
         * 创建网络约束
         */
        private fun createNetworkConstraints(): Constraints {
            // CONNECTED accepts any network, metered or not; the immediate, periodic and retry
            // builders all use it.
            return Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        }

        /**
         * 创建仅在 Wi-Fi 下上传的约束（节省流量）
         */
        fun createUnmeteredConstraints(): Constraints {
            // UNMETERED is the stricter alternative; a caller has to apply it to a request itself,
            // since the builders here use the connected constraint.
            return Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .build()
        }

        /**
         * 立即触发一次上传
         */
        fun enqueueImmediate(context: Context) {
            val workManager = WorkManager.getInstance(context)
            // APPEND_OR_REPLACE queues the request after any unfinished work with this name, and
            // starts a fresh chain if that work failed or was cancelled, so a failed batch does
            // not block later triggers.
            workManager.enqueueUniqueWork(
                WORK_NAME_IMMEDIATE,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                createImmediateWorkRequest()
            )
        }

        /**
         * 启动周期性上传
         */
        fun enqueuePeriodicUpload(context: Context) {
            val config = TrackerConfig.getInstance(context)
            val interval = config.uploadIntervalMinutes

            // KEEP leaves existing periodic work untouched, so a changed uploadIntervalMinutes
            // takes effect only once the current periodic work is cancelled or gone.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME_PERIODIC,
                ExistingPeriodicWorkPolicy.KEEP,
                createPeriodicWorkRequest(interval)
            )
        }

        /**
         * 取消所有上传工作
         */
        fun cancelAll(context: Context) {
            // Each builder attaches exactly one of these three tags, so cancelling all three
            // covers every request this companion creates.
            WorkManager.getInstance(context).cancelAllWorkByTag("track_upload")
            WorkManager.getInstance(context).cancelAllWorkByTag("track_upload_periodic")
            WorkManager.getInstance(context).cancelAllWorkByTag("track_upload_retry")
        }
    }

    private val repository = TrackEventRepository.getInstance(context)
    private val uploader = TrackUploader.getInstance(context)

    /**
     * Any exception from the repository or uploader lands in the catch block, which retries while
     * runAttemptCount is below 5.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "TrackUploadWorker started, runAttemptCount: $runAttemptCount")

            // Maintenance runs first on every attempt, including ones that then find nothing to
            // upload.
            repository.performMaintenance()

            // Falls back to 50 when the key is absent, as with the periodic request, which sets no
            // input data.
            val batchSize = inputData.getInt(KEY_BATCH_SIZE, DEFAULT_BATCH_SIZE)
            val pendingEvents = repository.getPendingEvents(batchSize)

            if (pendingEvents.isEmpty()) {
                Log.d(TAG, "No pending events to upload")
                // An empty batch ends the run as success without scheduling a follow-up.
                return@withContext Result.success()
            }

            Log.d(TAG, "Found ${pendingEvents.size} pending events to upload")

            // The batch is flagged by id before the network call; if the upload then throws, the
            // catch block returns without updating those events again.
            repository.markAsUploading(pendingEvents.map { it.eventId })

            val uploadResult = uploader.uploadBatch(pendingEvents)

            when (uploadResult) {
                is UploadResult.Success -> {
                    Log.d(TAG, "Upload success: ${uploadResult.successIds.size} events")
                    repository.markAsSuccess(uploadResult.successIds)

                    if (uploadResult.failedIds.isNotEmpty()) {
                        // Matches the uploader's failed ids against this batch to recover the full
                        // event objects that markAsFailed takes.
                        val failedEvents = pendingEvents.filter { it.eventId in uploadResult.failedIds }
                        repository.markAsFailed(failedEvents)
                    }

                    val remainingPending = repository.getPendingCount()
                    if (remainingPending > 0) {
                        Log.d(TAG, "Still have $remainingPending pending events, scheduling next batch")
                        // This goes to the same unique name with APPEND_OR_REPLACE, so the next batch is
                        // chained after the current run finishes instead of running beside it.
                        // Batches keep chaining until the pending count reaches zero.
                        enqueueImmediate(applicationContext)
                    }

                    Result.success()
                }

                is UploadResult.NetworkError -> {
                    Log.w(TAG, "Network error during upload: ${uploadResult.message}")
                    // Every event in the batch is written back with retryCount set to 0 before
                    // WorkManager is asked to rerun the job with backoff; this branch applies no
                    // attempt limit.
                    repository.updateEvents(pendingEvents.map { it.copy(
                        retryCount = 0
                    )})
                    Result.retry()
                }

                is UploadResult.ServerError -> {
                    Log.e(TAG, "Server error during upload: ${uploadResult.code} - ${uploadResult.message}")
                    repository.markAsFailed(pendingEvents)
                    // runAttemptCount starts at 0, so retryable server errors are retried on
                    // attempts 0 to 4, and the sixth run, with count 5, ends in failure.
                    if (uploadResult.isRetryable && runAttemptCount < 5) {
                        Result.retry()
                    } else {
                        Result.failure()
                    }
                }

                is UploadResult.ParseError -> {
                    Log.e(TAG, "Parse error during upload: ${uploadResult.message}")
                    // Parse errors are treated as permanent: the batch is marked failed and the
                    // job is not retried.
                    repository.markAsFailed(pendingEvents)
                    Result.failure()
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during upload", e)
            // Same limit as the server-error branch, applied to any exception thrown in the try
            // block.
            if (runAttemptCount < 5) {
                Result.retry()
            } else {
                Result.failure()
            }
        }
    }
}
