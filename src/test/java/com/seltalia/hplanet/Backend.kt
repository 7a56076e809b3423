package com.seltalia.hplanet

import android.os.Looper
import com.seltalia.backend.BackendServer
import com.seltalia.base.metadata.MetaDataReader
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: the backend replacement on the app's SERVER_URL, and waiting for replies. */
object Backend {
    fun start(): BackendServer {
        val server = BackendServer.startFor(MetaDataReader.readMetaData(RuntimeEnvironment.getApplication(), "SERVER_URL"))
        server.reset()
        return server
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", condition())
    }
}
