/*
 * Runs the activity under Robolectric against locally served race data. It checks the listed names
 * after the first sync, after both refresh paths, with an unreachable service, and after a sync
 * that ends while search is open.
 */
package com.garrofen.runnersplaza

import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrofen.runnersplaza.fragment.RaceEventListFragment
import com.garrofen.runnersplaza.persistence.preference.RaceEventPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class RaceEventActivityTest : AppTest() {

    @Test
    fun startSyncsAndListsTheCurrentRaces() {
        // The list must come back ordered by the third event argument, 5 before 20, with an EN
        // suffix on each name. The event carrying the extra field set to 9 must be left out.
        val data = listing(event(1, "Later", 20), event(2, "Sooner", 5), event(3, "Local", 6, "比賽等級" to "9"))
        ServiceStub(data).use {
            val activity = launch()
            assertEquals(listOf("Sooner EN", "Later EN"), activity.listedNames())
            assertEquals(activity.getString(R.string.current_event_title), activity.supportActionBar?.title)
        }
    }

    @Test
    fun pullToRefreshAndRefreshItemSyncAgainAndFailureShowsToast() {
        val data = listing(event(1, "First", 5))
        val activity = ServiceStub(data).use {
            val activity = launch()
            assertEquals(listOf("First EN"), activity.listedNames())

            val renamed = event(1, "Renamed", 5, "日期" to day(5, 19), "資料修改日期" to day(-1))
            data.writeText(listing(renamed, event(2, "Second", 6)).readText())
            val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
            // SwipeRefreshLayout keeps its listener in the private mListener field; reflection
            // reaches it so onRefresh can run without a swipe gesture.
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            assertEquals(listOf("Renamed EN", "Second EN"), activity.listedNames())
            // The renamed event's date was given hour 19, so its row must show 19:00.
            assertTrue(activity.rows()[0].findViewById<TextView>(R.id.dateTextView).text.endsWith(" 19:00"))

            data.writeText(listing(renamed, event(2, "Second", 6), event(3, "Third", 7)).readText())
            shadowOf(activity).clickMenuItem(R.id.action_refresh)
            assertEquals(listOf("Renamed EN", "Second EN", "Third EN"), activity.listedNames())
            activity
        }
        // Called after the use block has closed the service, so this refresh fails: the list keeps
        // its three rows and a server_unavailable toast appears.
        ServiceStub.pointAtClosedPort()
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        assertEquals(listOf("Renamed EN", "Second EN", "Third EN"), activity.listedNames())
        assertEquals(activity.getString(R.string.server_unavailable), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun syncEndingWhileSearchIsOpenReloadsTheListOnReturn() {
        // Port 0 lets the system pick a free port. Nothing answers until accept below, so the sync
        // started by launch stays pending while search opens.
        val slowService = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        ServiceStub.pointAt(slowService.localPort)
        val activity = launch()
        activity.findViewById<View>(R.id.searchButton).performClick()
        waitUntil { activity.findViewById<View>(R.id.search_bar_text) != null }

        slowService.use { it.accept() }.use { socket ->
            val request = socket.getInputStream().bufferedReader()
            // Reads request headers up to the blank line, then sends a minimal HTTP 200 with
            // Content-Length; closing the socket ends the response.
            while (request.readLine().isNotEmpty()) continue
            val body = listing(event(1, "Synced", 5)).readBytes()
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${body.size}\r\n\r\n".toByteArray() + body)
        }
        // Waits until the sync has stored its time, so the list can show the new data only by
        // reloading on return.
        waitUntil { RaceEventPreference.getInstance(context).lastUpdateRaceEventTime != null }

        activity.onBackPressed()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.contentLayout) is RaceEventListFragment }
        assertEquals(listOf("Synced EN"), activity.listedNames())
    }
}
