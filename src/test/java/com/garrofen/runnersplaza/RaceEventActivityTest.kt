package com.garrofen.runnersplaza

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RaceEventActivityTest : AppTest() {

    @Test
    fun startSyncsAndListsTheCurrentRaces() {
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

            data.writeText(listing(event(1, "First", 5), event(2, "Second", 6)).readText())
            val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            assertEquals(listOf("First EN", "Second EN"), activity.listedNames())

            data.writeText(listing(event(1, "First", 5), event(2, "Second", 6), event(3, "Third", 7)).readText())
            shadowOf(activity).clickMenuItem(R.id.action_refresh)
            assertEquals(listOf("First EN", "Second EN", "Third EN"), activity.listedNames())
            activity
        }
        ServiceStub.pointAtClosedPort()
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        assertEquals(listOf("First EN", "Second EN", "Third EN"), activity.listedNames())
        assertEquals(activity.getString(R.string.server_unavailable), ShadowToast.getTextOfLatestToast())
    }
}
