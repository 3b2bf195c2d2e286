/*
 * Stores eight events straight through RaceEventDao and checks which ids each of the five list
 * queries returns, in race-date order, with and without area, level and month filters. Race days,
 * registration starts and deadlines are given as day offsets from today. A month or level of 0 and
 * a null area act as no filter in every call here.
 */
package com.garrofen.runnersplaza.dao

import com.garrofen.runnersplaza.AppTest
import com.garrofen.runnersplaza.day
import com.garrofen.runnersplaza.model.RaceEvent
import com.garrofen.runnersplaza.utils.DateUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RaceEventDaoTest : AppTest() {

    private val dao = RaceEventDao.getInstance()

    private fun store(id: String, raceDay: Int, start: Int?, end: Int?, area: String = "北", level: String = "1", favorite: Boolean = false) {
        // An offset becomes a midnight date through day(it, 0); a null offset stays a null date.
        val date = { days: Int? -> days?.let { DateUtil.parse(day(it, 0)) } }
        dao.createRaceEvent(context, RaceEvent(id, id, null, null, null, level, DateUtil.parse(day(raceDay)),
            date(start), date(end), null, null, null, area, false, false, false, null, null, null, null, null, favorite))
    }

    private fun List<RaceEvent>.ids() = map { it.id }

    @Test
    fun dateWindowsAndFilters() {
        store("1", -40, null, null, favorite = true)
        store("2", 10, -10, 0)
        store("3", 11, -1, -1)
        store("4", 12, -1, null)
        store("5", 13, 1, null)
        store("6", 14, 7, 30)
        store("7", 15, 8, 8)
        store("8", 16, null, 7, area = "南", level = "2")

        // Event 1's race was 40 days ago, so it is left out here, while the favourites query still
        // returns it.
        assertEquals(listOf("2", "3", "4", "5", "6", "7", "8"), dao.getCurrentEventsByMonthAndAreaAndLevel(context, 0, null, 0).ids())
        assertEquals(listOf("2", "4", "6", "7", "8"), dao.getOpeningEventsByMonthAndAreaAndLevel(context, 0, null, 0).ids())
        // Starts 1 and 7 days ahead are in; a start 8 days ahead, and starts already past, are
        // out.
        assertEquals(listOf("5", "6"), dao.getToBeOpenEventsByMonthAndAreaAndLevel(context, 0, null, 0).ids())
        // The deadlines pin the window's edges: 0 and 7 days ahead are in, while -1 and 8 days are
        // out.
        assertEquals(listOf("2", "8"), dao.getToBeEndEventsByMonthAndAreaAndLevel(context, 0, null, 0).ids())
        assertEquals(listOf("1"), dao.getFavoriteEventsByMonthAndAreaAndLevel(context, 0, null, 0).ids())

        assertEquals(listOf("8"), dao.getCurrentEventsByMonthAndAreaAndLevel(context, 0, "南", 0).ids())
        assertEquals(listOf("8"), dao.getCurrentEventsByMonthAndAreaAndLevel(context, 0, null, 2).ids())
        assertEquals(listOf("8"), dao.getToBeEndEventsByMonthAndAreaAndLevel(context, 0, "南", 2).ids())
        // An area containing a quote must give an empty list, not an error.
        assertEquals(listOf<String>(), dao.getOpeningEventsByMonthAndAreaAndLevel(context, 0, "O'Hare", 0).ids())

        val month = DateUtil.getMonth(DateUtil.parse(day(10)))
        // Race days 10 to 16 belong to ids 2 to 8, so id = day - 8; if days 10 and 11 fall in this
        // month and 12 onward in the next, the expected list is ["2", "3"].
        val inMonth = (10..16).filter { DateUtil.getMonth(DateUtil.parse(day(it))) == month }.map { (it - 8).toString() }
        assertEquals(inMonth, dao.getCurrentEventsByMonthAndAreaAndLevel(context, month, null, 0).ids())
        // Filtering favourites by the month of event 1's past race still returns it.
        assertEquals(listOf("1"), dao.getFavoriteEventsByMonthAndAreaAndLevel(context, DateUtil.getMonth(DateUtil.parse(day(-40))), null, 0).ids())
    }
}
