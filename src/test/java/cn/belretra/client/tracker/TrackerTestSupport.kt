/*
 * Shared setup for the tracker tests. setUp installs a synchronous test WorkManager, closes the
 * open database, clears the database, repository, uploader, network monitor and config singletons
 * by reflection, resets the tracker's initialised flag, and points mnw.server at the GameSession
 * backend with its kept batches cleared. After setUp, init starts the tracker with fixed test
 * credentials, events reads the database and uploaded reads what the backend kept. runOnce and
 * drain drive queued upload work by meeting its constraints through the WorkManager test driver.
 * Every wait goes through await, and tearDown must follow setUp to restore mnw.server.
 */
package cn.belretra.client.tracker

import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonObject
import com.zentelio.backend.TrackRoutes
import com.zentelio.example.GameSession
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Test WorkManager (its network constraint is met by the test, as WorkManager meets it on connectivity), a fresh tracker
 * (its singletons dropped, so each test gets its own temporary database) and the backend stand-in.
 */
object TrackerTestSupport {
    val app get() = RuntimeEnvironment.getApplication()
    private val workManager get() = WorkManager.getInstance(app)

    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        (field(TrackDatabase::class.java, "instance").get(null) as TrackDatabase?)?.close()
        listOf(TrackDatabase::class.java, TrackEventRepository::class.java, TrackUploader::class.java, NetworkMonitor::class.java)
            .forEach { field(it, "instance").set(null, null) }
        // TrackerConfig is reached through INSTANCE, the static field Kotlin generates for an
        // object declaration, not through an instance field.
        field(TrackerConfig::class.java, "INSTANCE").set(null, null)
        (field(ReliableTracker::class.java, "isInitialized").get(null) as AtomicBoolean).set(false)
        // This sandbox's stand-in, whose kept events the tests read (another sandbox may have named its own).
        server = System.getProperty("mnw.server")
        System.setProperty("mnw.server", GameSession.backend().url())
        TrackRoutes.BATCHES.clear()
        // Reset so a failure code set by an earlier test does not carry into this one.
        TrackRoutes.failCode = 0
    }

    private var server: String? = null

    fun tearDown() {
        if (server == null) System.clearProperty("mnw.server") else System.setProperty("mnw.server", server!!)
    }

    /** Starts the tracker as MNWSDK.init does (tenement and report key of the test configuration). */
    fun init(block: TrackerConfig.Builder.() -> Unit = {}) =
        ReliableTracker.init(app) { tenementAndReportKey("1001", "report-key"); block() }

    /**
     * getDeclaredField reaches private static fields, and isAccessible lets get and set work on
     * them; null is passed as the receiver because the fields are static.
     */
    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    val dao get() = TrackDatabase.getInstance(app).trackEventDao()

    fun events(): List<TrackEvent> = runBlocking { dao.getAll() }

    /** The "case" property of every event the stand-in kept, in arrival order. */
    fun uploaded(): List<String> = TrackRoutes.BATCHES.flatMap { batch -> batch.map { (it as JsonObject).get("case")?.asString ?: "" } }

    fun awaitPending(count: Int) = await("$count pending") { runBlocking { ReliableTracker.getPendingCount() } == count }

    /**
     * Polls up to 500 times with 10 ms idles, about five seconds of session time, and fails the
     * test with the given description if the condition never holds.
     */
    fun await(what: String, condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            GameSession.idle(10)
        }
        fail("timed out waiting for $what")
    }

    fun works(name: String = TrackUploadWorker.WORK_NAME_IMMEDIATE): List<WorkInfo> = workManager.getWorkInfosForUniqueWork(name).get()

    /** Meets the constraints of the queued upload of that name and waits for its run to end; returns its state after. */
    fun runOnce(name: String = TrackUploadWorker.WORK_NAME_IMMEDIATE): WorkInfo {
        // Only an ENQUEUED entry can be run; BLOCKED or finished entries under the same name are
        // skipped, and none at all is an assertion failure.
        val queued = works(name).firstOrNull { it.state == WorkInfo.State.ENQUEUED } ?: throw AssertionError("no queued $name")
        val periodic = name == TrackUploadWorker.WORK_NAME_PERIODIC
        WorkManagerTestInitHelper.getTestDriver(app)!!.run {
            // A periodic work also waits for its period, so that delay is marked met as well as
            // the constraints.
            if (periodic) setPeriodDelayMet(queued.id)
            setAllConstraintsMet(queued.id)
        }
        var after = queued
        await("a run of $name") {
            after = workManager.getWorkInfoById(queued.id).get()!!
            // The run counts as over when the work finished, or is ENQUEUED again with a higher
            // attempt count (a retry), or, for periodic work, ENQUEUED with its next run more than
            // a minute ahead; a successful periodic run ends ENQUEUED rather than finished, hence
            // that last case.
            after.state.isFinished || after.state == WorkInfo.State.ENQUEUED &&
                (after.runAttemptCount > queued.runAttemptCount || periodic && after.nextScheduleTimeMillis > System.currentTimeMillis() + 60_000)
        }
        return after
    }

    /** Runs the queued immediate uploads (the next batches they chain included) until none is left to run. */
    fun drain() {
        // A BLOCKED entry waits on a predecessor in its chain, so while only BLOCKED ones remain
        // the loop idles instead of ending; it stops once nothing is ENQUEUED or BLOCKED.
        while (works().any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.BLOCKED }) {
            if (works().none { it.state == WorkInfo.State.ENQUEUED }) GameSession.idle(10) else runOnce()
        }
    }

    fun network(on: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Sets the active network for code that queries it directly.
        shadowOf(connectivity).setActiveNetworkInfo(
            if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
        )
        // Every callback registered on the ConnectivityManager, the tracker's included, gets
        // onAvailable or onLost with a network of id 1, as a real connectivity change would
        // deliver.
        val network = ShadowNetwork.newInstance(1)
        shadowOf(connectivity).networkCallbacks.forEach { if (on) it.onAvailable(network) else it.onLost(network) }
    }
}
