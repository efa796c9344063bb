/*
 * End-to-end Robolectric tests of ReliableTracker, covering how events are stored and counted as
 * pending and when WorkManager work uploads them. They also cover how server failures, retries,
 * refused ids and stuck uploads are handled. Uploads go to the TrackRoutes test backend; each test
 * sets its failCode and its next id lists to steer the answers, and reads BATCHES to see what
 * arrived. Each event carries a case property, and assertions compare those values as uploaded, so
 * a list of case values reads as upload order.
 */
package cn.belretra.client.tracker

import androidx.work.WorkInfo
import cn.belretra.client.tracker.TrackerTestSupport.awaitPending
import cn.belretra.client.tracker.TrackerTestSupport.dao
import cn.belretra.client.tracker.TrackerTestSupport.drain
import cn.belretra.client.tracker.TrackerTestSupport.events
import cn.belretra.client.tracker.TrackerTestSupport.init
import cn.belretra.client.tracker.TrackerTestSupport.network
import cn.belretra.client.tracker.TrackerTestSupport.runOnce
import cn.belretra.client.tracker.TrackerTestSupport.uploaded
import cn.belretra.client.tracker.TrackerTestSupport.works
import com.google.gson.JsonObject
import com.zentelio.backend.TrackRoutes
import com.zentelio.example.GameSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReliableTrackerTest {

    @Before
    fun setUp() = TrackerTestSupport.setUp()

    @After
    fun tearDown() = TrackerTestSupport.tearDown()

    private fun props(case: String) = mapOf<String, Any?>("case" to case)

    // ==================== jobs ====================

    @Test
    fun afterInitALoginEventIsTrackedAndUploaded() {
        // Runs a full overseas game session: init must answer code 0 before the login request, and
        // the login itself must produce a tracked event.
        GameSession.overseas().use { game ->
            assertEquals(0, game.init().response.code)
            game.activity.request("kMNWLogin", "\"Channel\"")
            TrackerTestSupport.await("the login event") { runBlocking { ReliableTracker.getPendingCount() } > 0 }
            ReliableTracker.flush()
            drain()
            val login = TrackRoutes.BATCHES.flatten().map { it as JsonObject }
                .single { it.get("eventName")?.asString == "channel_ticket_request" }
            assertEquals("merge_login", login.get("objectType").asString)
            // toString gives the JSON form, so 1001 without quotes means productionId is sent as a
            // number, not as a string.
            assertEquals("1001", login.get("productionId").toString())
            assertEquals("android", login.get("platform").asString)
            // The report key that signs the upload is kept in encrypted storage only.
            assertNull(TrackerTestSupport.app.getSharedPreferences("tracker_config", 0).getString("report_key", null))
        }
    }

    @Test
    fun trackedEventsAreStoredAndUploadedWithTheirData() {
        init()
        ReliableTracker.track("a", props("track"))
        ReliableTracker.trackHigh("b", props("high"))
        ReliableTracker.trackBatch(listOf("c" to props("batch1"), "d" to props("batch2")))
        // The three plain calls store four events and send none until something triggers an
        // upload.
        awaitPending(4)
        assertEquals(emptyList<String>(), uploaded())

        ReliableTracker.trackImmediate("e", props("immediate"))
        // trackImmediate uploads its own event at once, without the four events that are waiting.
        TrackerTestSupport.await("the immediate upload") { uploaded() == listOf("immediate") }
        ReliableTracker.flush()
        drain()
        assertEquals(setOf("immediate", "track", "high", "batch1", "batch2"), uploaded().toSet())
        // A size of 5 alongside the set of 5 shows that no event was sent twice.
        assertEquals(5, uploaded().size)
        awaitPending(0)
    }

    @Test
    fun periodicUploadSendsThePendingEvents() {
        init()
        ReliableTracker.track("a", props("periodic"))
        awaitPending(1)
        val periodic = works(TrackUploadWorker.WORK_NAME_PERIODIC).single()
        // The periodic work repeats every 15 minutes, which is 900000 ms.
        assertEquals(15 * 60_000L, periodic.periodicityInfo!!.repeatIntervalMillis)
        runOnce(TrackUploadWorker.WORK_NAME_PERIODIC)
        assertEquals(listOf("periodic"), uploaded())
        awaitPending(0)
    }

    @Test
    fun withoutNetworkEventsWaitAndGoWhenItReturns() {
        init()
        network(false)
        ReliableTracker.trackImmediate("a", props("immediate"))
        ReliableTracker.track("b", props("track"))
        awaitPending(2)
        ReliableTracker.flush()
        GameSession.idle(100)
        assertEquals(emptyList<String>(), uploaded())
        // Even an immediate event just waits while offline; it is stored with high priority.
        assertEquals(TrackEvent.PRIORITY_HIGH, events().single { it.eventName == "a" }.priority)

        // A single piece of work stays queued while offline and runs once the network is back.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), works().map { it.state })
        network(true)
        drain()
        assertEquals(setOf("immediate", "track"), uploaded().toSet())
        awaitPending(0)
    }

    @Test
    fun aServerFailureLeavesTheEventsPendingForARetry() {
        init()
        TrackRoutes.failCode = 500
        ReliableTracker.track("a", props("retried"))
        awaitPending(1)
        ReliableTracker.flush()
        val failed = runOnce()
        // A 500 answer makes the work retry: it is queued again with one attempt counted, and the
        // event's retryCount rises to 1 while the event stays pending.
        assertEquals(WorkInfo.State.ENQUEUED, failed.state)
        assertEquals(1, failed.runAttemptCount)
        assertEquals(1, events().single().retryCount)
        awaitPending(1)

        TrackRoutes.failCode = 0
        assertEquals(WorkInfo.State.SUCCEEDED, runOnce().state)
        assertEquals(listOf("retried"), uploaded())
        awaitPending(0)
    }

    @Test
    fun pendingCountStatisticsAndClearReportAndClear() {
        init()
        ReliableTracker.track("a", props("a"))
        ReliableTracker.trackLow("b", props("b"))
        awaitPending(2)
        // A normal event and a low one give (2, 2, 0, 0, 0); clearAllEvents brings every count
        // back to zero.
        assertEquals(TrackStatistics(2, 2, 0, 0, 0), runBlocking { ReliableTracker.getStatistics() })
        runBlocking { ReliableTracker.clearAllEvents() }
        assertEquals(0, runBlocking { ReliableTracker.getPendingCount() })
        assertEquals(TrackStatistics(0, 0, 0, 0, 0), runBlocking { ReliableTracker.getStatistics() })
    }

    // ==================== rules ====================

    @Test
    fun batchSizeTriggersTheUploadWhichSendsByPriorityAtMostFiftyARun() {
        init { batchSize(3) }
        ReliableTracker.trackLow("a", props("low"))
        awaitPending(1)
        ReliableTracker.track("b", props("normal"))
        awaitPending(2)
        GameSession.idle(50)
        // Two events stay below the batch size of 3, so no work is scheduled yet.
        assertTrue(works().isEmpty())
        ReliableTracker.trackHigh("c", props("high"))
        // The third event reaches the batch size and schedules the upload without a flush.
        TrackerTestSupport.await("the batch-size upload") { works().isNotEmpty() }
        drain()
        // Sent by priority, not by arrival: the high event was tracked last but goes first.
        assertEquals(listOf("high", "normal", "low"), uploaded())

        ReliableTracker.trackBatch((1..55).map { "n$it" to props("n") })
        TrackerTestSupport.await("the batch upload") { works().any { it.state == WorkInfo.State.ENQUEUED } }
        drain()
        // Of the 55 further events, a run sends at most 50, so after the first batch of 3 they
        // arrive as 50 and then 5.
        assertEquals(listOf(3, 50, 5), TrackRoutes.BATCHES.map { it.size() })
    }

    @Test
    fun retriesBackOffExponentiallyThenTheEventFailsAndLaterUploadsStillRun() {
        init()
        TrackRoutes.failCode = 500
        ReliableTracker.track("a", props("doomed"))
        awaitPending(1)
        ReliableTracker.flush()
        for (attempt in 1..5) {
            val info = runOnce()
            val delay = info.nextScheduleTimeMillis - System.currentTimeMillis()
            // The wait doubles from one minute: 60, 120, 240, 480 and 960 seconds for attempts 1
            // to 5, less up to 5 seconds already spent.
            assertTrue("attempt $attempt waits $delay ms", delay in (60_000L shl (attempt - 1)) - 5_000..(60_000L shl (attempt - 1)))
            assertEquals(attempt, events().single().retryCount)
        }
        // The sixth run gives up: the work fails and the statistics read (1, 0, 0, 0, 1), so the
        // event no longer sits in the second count.
        assertEquals(WorkInfo.State.FAILED, runOnce().state)
        assertEquals(TrackStatistics(1, 0, 0, 0, 1), runBlocking { ReliableTracker.getStatistics() })

        TrackRoutes.failCode = 0
        ReliableTracker.track("b", props("later"))
        awaitPending(1)
        ReliableTracker.flush()
        drain()
        // A failed run does not block later ones: a new event uploads normally.
        assertEquals(listOf("later"), uploaded())
    }

    @Test
    fun eventsStuckUploadingForFiveMinutesAreResetAndSent() {
        init()
        val now = System.currentTimeMillis()
        runBlocking {
            // An event marked uploading with a timestamp six minutes old is past the five-minute
            // limit, so flush resets and sends it.
            dao.insert(TrackEvent("old", "old", mapOf("case" to "stuck"), timestamp = now - 6 * 60_000, status = TrackEvent.STATUS_UPLOADING))
            // An old event whose upload has just begun is not reset.
            dao.insert(TrackEvent("new", "new", mapOf("case" to "busy"), timestamp = now - 6 * 60_000))
            TrackEventRepository.getInstance(TrackerTestSupport.app).markAsUploading(listOf("new"))
        }
        ReliableTracker.flush()
        drain()
        assertEquals(listOf("stuck"), uploaded())
        assertEquals(listOf("new"), events().map { it.eventId })
        // The fresh uploading mark survives: that event is neither sent nor reset.
        assertEquals(TrackEvent.STATUS_UPLOADING, events().single().status)
    }

    @Test
    fun idsTheServerAnswersAsFailedAreKeptForTheNextUpload() {
        init()
        ReliableTracker.trackBatch(listOf("a" to props("ok1"), "b" to props("ok2"), "c" to props("refused")))
        awaitPending(3)
        val ids = events().associate { it.eventName to it.eventId }
        // The backend answers two ids as succeeded and one as failed within the same batch.
        TrackRoutes.nextSuccessIds = listOf(ids.getValue("a"), ids.getValue("b"))
        TrackRoutes.nextFailedIds = listOf(ids.getValue("c"))
        ReliableTracker.flush()
        runOnce()
        val kept = events().single()
        assertEquals("c", kept.eventName)
        assertEquals(1, kept.retryCount)
        // The refused event goes back to pending with one retry counted instead of being dropped.
        assertEquals(TrackEvent.STATUS_PENDING, kept.status)
        drain()
        // refused appears twice because it was sent in the first batch and again by drain.
        assertEquals(listOf("ok1", "ok2", "refused", "refused"), uploaded().sorted())
        awaitPending(0)
    }
}
