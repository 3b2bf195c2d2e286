/*
 * Tests the search screen end to end and the two managers behind it. The UI test types queries
 * into the floating search box, presses Enter, and reads either the result rows or the empty view.
 * It checks which part of the first name is highlighted. It then opens suggestions from the stored
 * history, runs one, opens a result and backs out to the full list. The history test seeds seven
 * texts and rewrites their dates straight in SEARCH_HISTORY to check order and the six-item cap.
 * The keyword test parses a listing directly and queries RaceEventManager with quotes and wildcard
 * characters.
 */
package com.garrofen.runnersplaza.fragment

import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.arlib.floatingsearchview.FloatingSearchView
import com.garrofen.runnersplaza.AppTest
import com.garrofen.runnersplaza.R
import com.garrofen.runnersplaza.RaceEventActivity
import com.garrofen.runnersplaza.ServiceStub
import com.garrofen.runnersplaza.day
import com.garrofen.runnersplaza.event
import com.garrofen.runnersplaza.listedNames
import com.garrofen.runnersplaza.listing
import com.garrofen.runnersplaza.manager.RaceEventManager
import com.garrofen.runnersplaza.manager.SearchHistoryManager
import com.garrofen.runnersplaza.persistence.RaceEventHelper
import com.garrofen.runnersplaza.rows
import com.garrofen.runnersplaza.utils.DataParser
import com.garrofen.runnersplaza.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTest() {

    /**
     * Events 1 and 3 share "Marathon" in the English name and "馬拉松" in the Chinese name, so either
     * language can match them.
     */
    private val events = listing(
        event(1, "河濱馬拉松", 10, "英文名稱" to "Riverside Marathon"),
        event(2, "港灣夜跑", 5, "英文名稱" to "Harbour Night Run"),
        event(3, "山城馬拉松", 20, "英文名稱" to "Mountain Marathon")
    )

    private fun RaceEventActivity.input() = findViewById<EditText>(R.id.search_bar_text)

    /** Types [query] into the search box and presses the keyboard's search key. */
    private fun RaceEventActivity.search(query: String): List<String> {
        input().requestFocus()
        input().setText(query)
        // Only a key-up of Enter is sent, with no key-down, and that alone must start the search.
        input().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        waitUntil { findViewById<View>(R.id.listView).visibility == View.VISIBLE || findViewById<View>(R.id.emptyTextView).visibility == View.VISIBLE }
        if (findViewById<View>(R.id.listView).visibility != View.VISIBLE) return listOf()
        return rows().map { it.findViewById<TextView>(R.id.nameTextView).text.toString() }
    }

    /**
     * Only rows the RecyclerView has laid out as children are read, so a longer history would be
     * cut to what fits on screen.
     */
    private fun RaceEventActivity.suggestions(): List<String> {
        val list = findViewById<RecyclerView>(R.id.suggestions_list)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.body).text.toString() }
    }

    @Test
    fun searchListsHighlightsRemembersAndSuggests() = ServiceStub(events).use {
        val activity = launch()
        activity.listedNames()
        activity.findViewById<View>(R.id.searchButton).performClick()
        waitUntil { activity.findViewById<View>(R.id.search_bar_text) != null }
        // Search mode hides the action bar, the bottom navigation and the search button; the end
        // of the test checks that all three come back.
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomNavigationView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.searchButton).visibility)

        // single() fails unless the first name carries exactly one BackgroundColorSpan. Example:
        // "marathon" on "Riverside Marathon" spans 10 to 18 and returns "Marathon", so matching
        // ignores case while the highlight keeps the name's own case.
        fun highlighted(): String {
            val name = activity.rows()[0].findViewById<TextView>(R.id.nameTextView).text as Spanned
            val highlight = name.getSpans(0, name.length, BackgroundColorSpan::class.java).single()
            return name.substring(name.getSpanStart(highlight), name.getSpanEnd(highlight))
        }
        // Harbour Night Run is left out, and the two matches keep the order 1 then 3.
        assertEquals(listOf("Riverside Marathon", "Mountain Marathon"), activity.search("marathon"))
        assertEquals("Marathon", highlighted())
        assertEquals(listOf("Riverside Marathon"), activity.search("river"))
        assertEquals("River", highlighted())
        // The Chinese query matches the Chinese names, but the rows still show the English names.
        assertEquals(listOf("Riverside Marathon", "Mountain Marathon"), activity.search("馬拉松"))
        assertEquals(listOf<String>(), activity.search("nothing"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyTextView).visibility)

        activity.input().requestFocus()
        activity.input().setText("m")
        // Typing "m" brings back all four earlier queries, including "nothing" and "馬拉松", which
        // contain no "m". Suggestions are compared as a set, so their order is not checked.
        waitUntil { activity.suggestions().isNotEmpty() }
        assertEquals(setOf("nothing", "馬拉松", "river", "marathon"), activity.suggestions().toSet())
        val list = activity.findViewById<RecyclerView>(R.id.suggestions_list)
        // Tapping a suggestion fills the box and runs the search without any Enter key.
        list.getChildAt(activity.suggestions().indexOf("marathon")).performClick()
        waitUntil { activity.findViewById<View>(R.id.listView).visibility == View.VISIBLE }
        assertEquals("marathon", activity.input().text.toString())
        assertEquals(listOf("Riverside Marathon", "Mountain Marathon"), activity.rows().map { it.findViewById<TextView>(R.id.nameTextView).text.toString() })

        activity.rows()[1].performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag(RaceEventInfoPagerFragment::class.java.name)?.view != null }
        val pager = activity.supportFragmentManager.findFragmentByTag(RaceEventInfoPagerFragment::class.java.name)!!
        // Mountain Marathon is row 1 of the results and appears on pager page "f1", so the pager
        // positions follow the filtered list.
        assertEquals("Mountain Marathon", pager.childFragmentManager.findFragmentByTag("f1")!!.requireView()
            .findViewById<TextView>(R.id.raceEventNameTextView).text.toString())
        activity.onBackPressed()
        waitUntil { activity.findViewById<View>(R.id.left_action) != null }

        // the search box comes back focused: the first tap closes it, the second is the home action
        val searchView = activity.findViewById<FloatingSearchView>(R.id.searchView)
        activity.findViewById<View>(R.id.left_action).performClick()
        assertFalse(searchView.isSearchBarFocused)
        activity.findViewById<View>(R.id.left_action).performClick()
        waitUntil { true }
        // Leaving search restores the unfiltered list of all three events.
        assertEquals(3, activity.listedNames().size)
        assertTrue(activity.supportActionBar!!.isShowing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomNavigationView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.searchButton).visibility)
    }

    @Test
    fun historyKeepsOneRowPerTextNewestFirstAndSix() {
        val history = SearchHistoryManager.getInstance()
        ('a'..'g').forEach { history.createOrUpdateSearchHistory(context, it.toString()) }
        val db = RaceEventHelper.getInstance(context).writableDatabase
        ('a'..'g').forEachIndexed { i, text ->
            db.execSQL("update SEARCH_HISTORY set UPDATE_DATE = ? where SEARCH_TEXT = ?", arrayOf(day(i - 10), text.toString()))
        }
        history.createOrUpdateSearchHistory(context, "a")
        history.createOrUpdateSearchHistory(context, "")
        assertEquals(listOf("a", "g", "f", "e", "d", "c"), history.getHistoryTexts(context))
        db.rawQuery("select count(*) from SEARCH_HISTORY", null).use { it.moveToFirst(); assertEquals(7, it.getInt(0)) }
    }

    @Test
    fun keywordMatchesEitherNameAndSpecialCharactersDontBreakIt() {
        // The listing is parsed straight through DataParser, so this test needs no UI and no
        // served data.
        DataParser.getInstance().parseRaceEvent(context, listing(
            event(1, "河濱馬拉松", 10, "英文名稱" to "Riverside Marathon"),
            event(2, "O'Hare 10_K", 5, "英文名稱" to null)
        ).readText())
        val search = { keyword: String -> RaceEventManager.getInstance().getRaceEventsByKeyword(context, keyword).map { it.id } }
        assertEquals(listOf("1"), search("riverside"))
        assertEquals(listOf("1"), search("馬拉松"))
        // A keyword containing a quote must still run and find the event.
        assertEquals(listOf("2"), search("O'Hare"))
        assertEquals(listOf("2"), search("0_K"))
        // "%" appears in neither name, yet it returns both events, the same as the empty keyword.
        // Both come in the order 2 then 1.
        assertEquals(listOf("2", "1"), search("%"))
        assertEquals(listOf("2", "1"), search(""))
    }
}
