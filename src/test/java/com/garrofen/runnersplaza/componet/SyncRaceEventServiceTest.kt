/*
 * Drives SyncRaceEventService directly against three servers: a ServiceStub whose listing file is
 * rewritten between two syncs, a loopback port nobody listens on, and an in-process HttpServer
 * that replies with no length. Each case reads back what was stored through RaceEventDao and
 * RaceEventPreference. The Boolean first sent on ReloadRaceEventTrigger.triggerFlow is treated as
 * a failure flag: false after a good fetch, true when the service can't be reached.
 */
package com.garrofen.runnersplaza.componet

import com.garrofen.runnersplaza.ServiceStub
import com.garrofen.runnersplaza.dao.RaceEventDao
import com.garrofen.runnersplaza.day
import com.garrofen.runnersplaza.event
import com.garrofen.runnersplaza.listing
import com.garrofen.runnersplaza.manager.RaceEventManager
import com.garrofen.runnersplaza.persistence.preference.RaceEventPreference
import com.garrofen.runnersplaza.AppTest
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SyncRaceEventServiceTest : AppTest() {

    /** Runs one sync as the list fragment does and returns the value it sends to the trigger. */
    private fun sync(): Boolean = runBlocking {
        // The collector is created before execute() so that the value the sync sends is not
        // missed; first() stops collecting after that one value.
        val trigger = async { ReloadRaceEventTrigger.triggerFlow.first() }
        SyncRaceEventService(context, Dispatchers.IO).execute()
        trigger.await()
    }

    private fun stored(id: String) = RaceEventDao.getInstance().getRaceEventById(context, id)

    @Test
    fun syncCreatesUpdatesSkipsAndDeletes() {
        // The entry with a null id has no key to store under, so only ids 1 to 4 are expected
        // after the first sync.
        val data = listing(
            event(1, "One", 10), event(2, "Two", 20), event(3, "Three", 30), event(4, "Four", 5),
            event(null, "No id", 5)
        )
        ServiceStub(data).use {
            assertFalse(sync())
            assertEquals(listOf("1", "2", "3", "4"), RaceEventDao.getInstance().getRaceEventIds(context).sorted())
            assertTrue(RaceEventPreference.getInstance(context).lastUpdateRaceEventTime.time > 0)
            RaceEventManager.getInstance().updateIsFavoriteById(context, "2", true)
            RaceEventManager.getInstance().updateIsFavoriteById(context, "4", true)

            // Only entries given this newer change date are expected to be rewritten; entry 1
            // keeps its old date, so its new name is ignored and "One" stays stored.
            val changed = "資料修改日期" to day(-1)
            // The same file is rewritten in place, and the assertions below rely on the second
            // sync reading this new listing.
            data.writeText(listing(
                event(1, "One renamed", 10),
                event(2, "Two renamed", 20, changed),
                event(3, "Three", -10, changed),
                event(4, "Four", -10, changed),
                event(6, "Six", 40)
            ).readText())
            assertFalse(sync())
        }
        assertEquals("One", stored("1").name)
        assertEquals("Two renamed", stored("2").name)
        assertTrue(stored("2").isFavorite)
        // Entry 3's race is now 10 days past with a new change date, and it is expected to be
        // deleted.
        assertNull(stored("3"))
        // Entry 4 is just as past and changed, but as a favourite it is kept with its flag; entry
        // 2's rename above also keeps its flag.
        assertTrue(stored("4").isFavorite)
        assertEquals("Six", stored("6").name)
    }

    @Test
    fun unreachableServiceSendsFailureAndKeepsStoredData() {
        RaceEventManager.getInstance().createRaceEvent(context, "9", "Kept", null, null, null, "1",
            Date(), null, null, null, null, null, "北", false, false, false, null, null, null, null, null, false)
        // Nothing listens on this port, so the fetch fails: the stored row survives and the
        // last-update time stays 0, unlike the positive time after a good sync.
        ServiceStub.pointAtClosedPort()
        assertTrue(sync())
        assertEquals("Kept", stored("9").name)
        assertEquals(0L, RaceEventPreference.getInstance(context).lastUpdateRaceEventTime.time)
    }

    @Test
    fun chunkedReplyWithoutContentLengthIsStored() {
        val body = listing(event(1, "Chunked", 10)).readBytes()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            ServiceStub.pointAt(server.address.port)
            assertFalse(sync())
        } finally {
            server.stop(0)
        }
        assertEquals("Chunked", stored("1").name)
    }
}
