/*
 * Checks single rules by exact expected output: day counting in DateUtil, share text in RaceEvent,
 * query and distance highlighting in StringUtil, and area names in AreaType.
 */
package com.garrofen.runnersplaza

import android.text.Spanned
import android.text.style.BackgroundColorSpan
import com.garrofen.runnersplaza.componet.RoundedBackgroundSpan
import com.garrofen.runnersplaza.model.AreaType
import com.garrofen.runnersplaza.model.RaceEvent
import com.garrofen.runnersplaza.utils.DateUtil
import com.garrofen.runnersplaza.utils.StringUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Turns day()'s text for a day offset and hour into a Date through DateUtil.parse.
     */
    private fun date(days: Int, hour: Int) = DateUtil.parse(day(days, hour))

    @Test
    fun remainDaysCountsCalendarDays() {
        // From 22:00 today the count goes by calendar date, not elapsed hours: 23:00 yesterday is
        // -1, 01:00 today is 0, and midnight tomorrow is already 1. Eight days out returns 99, and
        // a null date returns Int.MAX_VALUE.
        val now = date(0, 22)
        assertEquals(-1, DateUtil.getRemainDays(now, date(-1, 23)))
        assertEquals(0, DateUtil.getRemainDays(now, date(0, 1)))
        assertEquals(1, DateUtil.getRemainDays(now, date(1, 0)))
        assertEquals(7, DateUtil.getRemainDays(now, date(7, 0)))
        assertEquals(99, DateUtil.getRemainDays(now, date(8, 0)))
        assertEquals(Int.MAX_VALUE, DateUtil.getRemainDays(now, null))
    }

    @Test
    fun shareContentFollowsTheLanguageAndSkipsEmptyFields() {
        val calendar = Calendar.getInstance().apply { set(2027, Calendar.MARCH, 7, 19, 30, 0) }
        val event = RaceEvent("1", "河濱馬拉松", null, "主辦", "臺北", "1", calendar.time, null, null, "",
            "42.195", null, "北", false, false, false, "", "Riverside Marathon", null, null, null, false)
        // English uses the second name, drops location and organizer, and ends with a newline.
        // Taiwan keeps the first name, location and organizer, and both write the weekday as Sun.
        assertEquals("Riverside Marathon\n2027-03-07 Sun 19:30\n42.195\n", event.getShareContent(Locale.ENGLISH))
        assertEquals("河濱馬拉松\n2027-03-07 Sun 19:30\n臺北\n42.195\n主辦", event.getShareContent(Locale.TAIWAN))
        // At exactly 00:00 the time is dropped, leaving only the date and weekday; a null date
        // drops the date line entirely.
        calendar.set(Calendar.HOUR_OF_DAY, 0); calendar.set(Calendar.MINUTE, 0)
        val noName = RaceEvent("2", null, null, null, null, null, calendar.time, null, null, null, null, null,
            null, false, false, false, null, null, null, null, null, false)
        assertEquals("2027-03-07 Sun\n", noName.getShareContent(Locale.ENGLISH))
        val noDate = RaceEvent("3", "河濱馬拉松", null, null, "臺北", null, null, null, null, null, null, null,
            null, false, false, false, null, null, null, null, null, false)
        assertEquals("河濱馬拉松\n臺北\n", noDate.getShareContent(Locale.TAIWAN))
    }

    @Test
    fun highlightingMarksEveryMatchAndColoursDistanceChips() {
        fun spans(text: CharSequence, type: Class<*>) = (text as Spanned).let { s ->
            s.getSpans(0, s.length, type).map { s.getSpanStart(it) to s.getSpanEnd(it) }.sortedBy { it.first }
        }
        // Matching ignores case, giving spans 0 to 3 and 11 to 14. A dot in the query matches only
        // a dot, so axb is skipped, and an empty query returns the same instance.
        assertEquals(listOf(0 to 3, 11 to 14), spans(StringUtil.highLightQueryWord("Run Taipei RUN", "run", 1), BackgroundColorSpan::class.java))
        assertEquals(listOf(4 to 7), spans(StringUtil.highLightQueryWord("axb a.b", "a.b", 1), BackgroundColorSpan::class.java))
        val plain = "no query"
        assertSame(plain, StringUtil.highLightQueryWord(plain, "", 1))

        val chips = StringUtil.highLightDistance(context, "42.195,21,10,5,10")
        // Commas become three-space gaps and the last number gets two trailing spaces; each chip
        // spans just its number, 0 to 6 for the first.
        assertEquals("42.195   21   10   5   10  ", chips.toString())
        assertEquals(listOf(0 to 6, 9 to 11, 14 to 16, 19 to 20, 23 to 25), spans(chips, RoundedBackgroundSpan::class.java))
        // The span has no getter for its colour, so the private field is read by reflection; the
        // repeated 10 gets the same colour both times.
        val field = RoundedBackgroundSpan::class.java.getDeclaredField("backgroundColor").apply { isAccessible = true }
        val colors = (chips as Spanned).getSpans(0, chips.length, RoundedBackgroundSpan::class.java)
            .sortedBy { chips.getSpanStart(it) }.map { field.get(it) }
        assertEquals(listOf(R.color.marathon_color, R.color.holo_blue, R.color.ten_marathon_color, R.color.alpha_sub_title,
            R.color.ten_marathon_color).map { context.getColor(it) }, colors)
    }

    @Test
    fun areaNamesFollowTheDefaultLanguage() {
        // displayValue follows Locale.getDefault at each read, switching between the two texts.
        Locale.setDefault(Locale.ENGLISH)
        assertEquals("Southern Taiwan", AreaType.SOUTH.displayValue)
        Locale.setDefault(Locale.TAIWAN)
        assertEquals("南區", AreaType.SOUTH.displayValue)
    }
}
