/*
 * Checks, in a Robolectric sandbox of its own, that the first GameSession init brings up
 * WorkManager with one periodic upload job and one connectivity callback. It also checks that
 * ReliableTracker.shutdown removes that callback and makes track throw until ReliableTracker.init
 * runs again, after which tracking stores events once more.
 */
package cn.belretra.client.tracker

import android.net.ConnectivityManager
import androidx.work.WorkManager
import com.zentelio.example.GameSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * shutdown stops the tracker until a new init, so this runs in a sandbox of its own (the instrumentation setting only
 * keeps it apart from the other tests' classes), where WorkManager is not yet initialised either.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["cn.belretra.client.tracker"])
class TrackerShutdownTest {

    /**
     * Read when the test class is built, so tearDown can put back whatever mnw.server held before;
     * null means it was unset, so it is cleared rather than set, since System.setProperty rejects
     * a null value.
     */
    private val server: String? = System.getProperty("mnw.server")

    /** The stand-in started here is this sandbox's: the other tests' sandbox goes on using its own. */
    @After
    fun tearDown() {
        GameSession.backend().stop()
        if (server == null) System.clearProperty("mnw.server") else System.setProperty("mnw.server", server)
    }

    @Test
    fun sdkInitStartsWorkManagerAndTheTrackerAndShutdownStopsTheWork() {
        val app = RuntimeEnvironment.getApplication()
        // Must hold before the session starts, since the test proves that GameSession init is what
        // initialises WorkManager here.
        assertFalse(WorkManager.isInitialized())
        GameSession.overseas().use { game ->
            assertEquals(0, game.init().response.code)
            // Exactly one entry under the periodic unique name, so init enqueues the periodic
            // upload once.
            assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(TrackUploadWorker.WORK_NAME_PERIODIC).get().size)
            val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
            assertEquals(1, connectivity.networkCallbacks.size)

            // Shutdown must unregister the network callback that init registered.
            ReliableTracker.shutdown()
            assertTrue(connectivity.networkCallbacks.isEmpty())
            // Shut down, the tracker refuses events as before init, and a new init takes them again.
            assertThrows(IllegalStateException::class.java) { ReliableTracker.track("after_shutdown") }
            ReliableTracker.init(app)
            assertEquals(1, connectivity.networkCallbacks.size)
            // Read after the restart rather than taken as zero, because the database may still
            // hold events from before shutdown; the 200 ms idle gives the asynchronous track time
            // to store its event.
            val before = runBlocking { ReliableTracker.getPendingCount() }
            ReliableTracker.track("after_restart")
            GameSession.idle(200)
            assertEquals(before + 1, runBlocking { ReliableTracker.getPendingCount() })
        }
    }
}
