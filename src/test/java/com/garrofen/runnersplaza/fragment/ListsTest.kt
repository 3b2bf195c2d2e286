/*
 * Runs the whole app against a ServiceStub serving five events and works it as a user would:
 * bottom navigation, toolbar filter dialogs, row popup menus, the detail pager and its toolbar
 * actions. Each step waits for the list to settle through listedNames or waitUntil before checking
 * names, visibilities, toasts or the last started intent. The default locale is US, so rows show
 * the English names. The default level filter hides the level-9 "Local" event, so the starting
 * current list has four names ordered by race day: 10, 15, 20 and 30.
 */
package com.garrofen.runnersplaza.fragment

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.CalendarContract
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garrofen.runnersplaza.AppTest
import com.garrofen.runnersplaza.R
import com.garrofen.runnersplaza.RaceEventActivity
import com.garrofen.runnersplaza.ServiceStub
import com.garrofen.runnersplaza.componet.RoundedBackgroundSpan
import com.garrofen.runnersplaza.dao.RaceEventDao
import com.garrofen.runnersplaza.day
import com.garrofen.runnersplaza.event
import com.garrofen.runnersplaza.listedNames
import com.garrofen.runnersplaza.listing
import com.garrofen.runnersplaza.rows
import com.garrofen.runnersplaza.utils.AndroidUtil
import com.garrofen.runnersplaza.utils.DateUtil
import com.garrofen.runnersplaza.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ListsTest : AppTest() {

    /**
     * Each event overrides the defaults so that it lands in one list or shows one mark: 1 is open,
     * newly entered and IAAF; 2 is southern, due in 3 days and AIMS; 3 is level 2, opens in 3 days
     * and has no URL; 4 is closed, recently changed and has no English organizer.
     */
    private val events = listing(
        event(1, "Open", 10, "報名開始日期" to day(-10, 0), "資料登錄日期" to day(-1), "IAAF" to true),
        event(2, "EndSoon", 15, "截止日期" to day(3, 0), "比賽區域" to "南", "AIMS" to true),
        event(3, "OpenSoon", 30, "報名開始日期" to day(3, 0), "截止日期" to day(40, 0), "比賽等級" to "2", "URL" to null),
        event(4, "Closed", 20, "報名開始日期" to day(-40, 0), "截止日期" to day(-2, 0), "資料修改日期" to day(-2), "英文主辦單位" to null),
        event(5, "Local", 25, "比賽等級" to "9")
    )
    /**
     * Ordered by race day (10, 15, 20, 30); Local, at day 25, only appears once the level filter
     * is set to all events.
     */
    private val current = listOf("Open EN", "EndSoon EN", "Closed EN", "OpenSoon EN")

    /**
     * Every test using this checks the launch list first; ServiceStub is closed after the block,
     * even when it throws.
     */
    private fun <T> withApp(block: (RaceEventActivity) -> T): T = ServiceStub(events).use {
        val activity = launch()
        assertEquals(current, activity.listedNames())
        block(activity)
    }

    /**
     * Setting selectedItemId runs the bottom bar's selection handling as a tap would, and the
     * result is read once the new list has settled.
     */
    private fun RaceEventActivity.navigate(item: Int): List<String> {
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = item
        return listedNames()
    }

    private fun RaceEventActivity.menuTitle(item: Int) =
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(item).title.toString()

    /**
     * Opens the filter dialog behind the toolbar item and taps entry [index] of the latest
     * AlertDialog.
     */
    private fun RaceEventActivity.choose(menuItem: Int, index: Int): List<String> {
        shadowOf(this).clickMenuItem(menuItem)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
        return listedNames()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Picks item [index] of the row's popup menu, as a tap on it does. */
    private fun RaceEventActivity.rowMenu(row: Int, index: Int) {
        rows()[row].findViewById<View>(R.id.menuImageView).performClick()
        var view = shadowOf(context).latestPopupWindow.contentView
        // The popup's content wraps its ListView in other views, so the first child is followed
        // down until the list is reached.
        while (view !is ListView) view = (view as ViewGroup).getChildAt(0)
        view.performItemClick(null, index, 0)
        // A condition that already holds still runs the main looper for ten frames, letting the
        // tapped action's UI work settle.
        waitUntil { true }
    }

    private fun RaceEventActivity.pager(): RaceEventInfoPagerFragment =
        supportFragmentManager.findFragmentByTag(RaceEventInfoPagerFragment::class.java.name) as RaceEventInfoPagerFragment

    private fun RaceEventInfoPagerFragment.page(): View {
        val position = requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem
        // ViewPager2's fragment adapter tags each page "f" plus its item id, which here matches
        // its position.
        return childFragmentManager.findFragmentByTag("f$position")!!.requireView()
    }

    @Test
    fun bottomNavigationShowsTheFiveListsWithTheirTitlesAndColours() = withApp { activity ->
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // Each list has its own title and toolbar colour.
        fun assertScreen(title: Int, color: Int) {
            assertEquals(activity.getString(title), toolbar.title)
            assertEquals(activity.getColor(color), (toolbar.background as ColorDrawable).color)
        }
        assertScreen(R.string.current_event_title, R.color.colorPrimary)
        // OpenSoon, opening in 3 days, is listed as opening as well as to-be-open.
        assertEquals(listOf("Open EN", "EndSoon EN", "OpenSoon EN"), activity.navigate(R.id.navigation_opening))
        assertScreen(R.string.opening_event_title, R.color.opening_colorPrimary)
        assertEquals(listOf("OpenSoon EN"), activity.navigate(R.id.navigation_to_be_open))
        assertScreen(R.string.to_be_open_event_title, R.color.to_be_open_colorPrimary)
        assertEquals(listOf("EndSoon EN"), activity.navigate(R.id.navigation_to_be_end))
        assertScreen(R.string.to_be_end_event_title, R.color.to_be_end_colorPrimary)
        // No favourites exist yet, so the empty text replaces the list.
        assertEquals(listOf<String>(), activity.navigate(R.id.navigation_favorite))
        assertScreen(R.string.my_favorite_title, R.color.favorite_colorPrimary)
        val empty = activity.findViewById<TextView>(R.id.emptyTextView)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(activity.getString(R.string.no_my_favorite), empty.text)
        assertEquals(current, activity.navigate(R.id.navigation_current))
    }

    @Test
    fun rowsShowMonthHeadersDeadlineNotesBadgesIconsAndDistanceChips() = withApp { activity ->
        val rows = activity.rows()
        // Rows are in race-day order, so their months come from days 10, 15, 20 and 30.
        val months = listOf(10, 15, 20, 30).map { DateUtil.getMonth(DateUtil.parse(day(it))) }
        rows.forEachIndexed { i, row ->
            val header = i == 0 || months[i] != months[i - 1]
            assertEquals(if (header) View.VISIBLE else View.GONE, row.findViewById<View>(R.id.timeLayout).visibility)
        }
        // Only EndSoon (3 days left) and Closed carry a deadline note; Open's deadline is 20 days
        // ahead and OpenSoon's is 40.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE),
            rows.map { it.findViewById<View>(R.id.deadLineCommentTextView).visibility })
        assertEquals("(3 days left)", rows[1].text(R.id.deadLineCommentTextView))
        assertEquals(activity.getString(R.string.closed), rows[2].text(R.id.deadLineCommentTextView))
        // The badge shows on Open (IAAF) and EndSoon (AIMS).
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            rows.map { it.findViewById<View>(R.id.eventImageView).visibility })
        // The status icon shows on Open and Closed, whose entry and change dates were moved to 1
        // and 2 days ago; the others keep the 60-day-old defaults.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE),
            rows.map { it.findViewById<View>(R.id.statusImageView).visibility })
        // The distance "42.195,10" becomes two chips, one rounded span per value.
        val distance = rows[0].findViewById<TextView>(R.id.distanceTextView).text as Spanned
        assertEquals(2, distance.getSpans(0, distance.length, RoundedBackgroundSpan::class.java).size)
    }

    @Test
    @Config(qualifiers = "w411dp-h470dp")
    fun scrollingShowsTheDateOfTheTopRow() = ServiceStub(events).use {
        val activity = launch()
        activity.listedNames()
        val list = activity.findViewById<RecyclerView>(R.id.listView)
        list.scrollBy(0, 40)
        val hint = activity.findViewById<TextView>(R.id.timeHintTextView)
        assertEquals(View.VISIBLE, hint.visibility)
        // The hint shows the top row's race date, that of day 10, as yyyy/MM/dd.
        assertEquals(DateUtil.format(DateUtil.parse(day(10)), "yyyy/MM/dd"), hint.text)
    }

    @Test
    fun filtersChangeTheListAndTheMenuTitles() = withApp { activity ->
        assertEquals(listOf("EndSoon EN"), activity.choose(R.id.action_area, 3))
        assertEquals("Southern Taiwan", activity.menuTitle(R.id.action_area))
        assertEquals(current, activity.choose(R.id.action_area, 0))
        assertEquals(activity.getString(R.string.area_filter), activity.menuTitle(R.id.action_area))

        // Entry 1 lifts the level limit and brings in Local at race day 25; entry 3 keeps only
        // level 2.
        assertEquals(listOf("Open EN", "EndSoon EN", "Closed EN", "Local EN", "OpenSoon EN"), activity.choose(R.id.action_level, 1))
        assertEquals("All events", activity.menuTitle(R.id.action_level))
        assertEquals(listOf("OpenSoon EN"), activity.choose(R.id.action_level, 3))
        assertEquals("Level 2", activity.menuTitle(R.id.action_level))
        assertEquals(current, activity.choose(R.id.action_level, 0))

        val month = DateUtil.getMonth(DateUtil.parse(day(10)))
        // The dialog's entry index is the month value itself, and the list should keep just the
        // current events racing in day 10's month.
        val inMonth = current.filterIndexed { i, _ -> DateUtil.getMonth(DateUtil.parse(day(listOf(10, 15, 20, 30)[i]))) == month }
        assertEquals(inMonth, activity.choose(R.id.action_month, month))
        assertEquals(activity.resources.getStringArray(R.array.monthType)[month], activity.menuTitle(R.id.action_month))
        // Moving to another list and back resets the month filter, which shows in both the full
        // list and the generic menu title.
        activity.navigate(R.id.navigation_opening)
        assertEquals(current, activity.navigate(R.id.navigation_current))
        assertEquals(activity.getString(R.string.month_filter), activity.menuTitle(R.id.action_month))

        shadowOf(activity).clickMenuItem(R.id.action_setting)
        assertEquals(GeneralSettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun rowMenuTogglesFavouritesAndOpensTheWebsite() = withApp { activity ->
        activity.rowMenu(0, 0)
        // Adding a favourite from the row menu shows the success toast once the stored flag has
        // changed.
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.add_favorite_success) }
        assertTrue(RaceEventDao.getInstance().getRaceEventById(context, "1").isFavorite)

        // On the favourites list the same menu entry removes; the row disappears at once, before
        // the removal toast is waited for.
        assertEquals(listOf("Open EN"), activity.navigate(R.id.navigation_favorite))
        activity.rowMenu(0, 0)
        assertEquals(listOf<View>(), activity.rows())
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.remove_favorite_success) }
        assertFalse(RaceEventDao.getInstance().getRaceEventById(context, "1").isFavorite)

        activity.navigate(R.id.navigation_current)
        // Row 3 is OpenSoon, which has no URL, so the website entry only shows a toast and starts
        // nothing.
        activity.rowMenu(3, 1)
        assertEquals(activity.getString(R.string.no_website), ShadowToast.getTextOfLatestToast())
        // Row 0's website entry starts a view intent carrying its URL.
        activity.rowMenu(0, 1)
        assertEquals("https://example.com/1", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun removingTheFirstFavouriteOfAMonthShowsTheMonthOnTheNextRow() = ServiceStub(listing(event(1, "A", 10), event(2, "B", 10))).use {
        val activity = launch()
        activity.listedNames()
        activity.rowMenu(0, 0)
        activity.rowMenu(1, 0)
        // Waiting for event 2 ensures both row-menu taps have been stored before the favourites
        // list is opened.
        waitUntil { RaceEventDao.getInstance().getRaceEventById(context, "2").isFavorite }
        assertEquals(2, activity.navigate(R.id.navigation_favorite).size)
        activity.rowMenu(0, 0)
        waitUntil { activity.rows().size == 1 }
        // Removing the first row must move the month header onto the row that takes its place.
        assertEquals(View.VISIBLE, activity.rows().single().findViewById<View>(R.id.timeLayout).visibility)
    }

    @Test
    fun favouriteRemovedOnTheDetailPageLeavesOnlyTheEmptyTextAfterUp() = withApp { activity ->
        activity.rowMenu(0, 0)
        // The first row is a favourite before the detail page opens over the favourites list.
        waitUntil { RaceEventDao.getInstance().getRaceEventById(context, "1").isFavorite }
        assertEquals(listOf("Open EN"), activity.navigate(R.id.navigation_favorite))
        activity.rows()[0].performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag(RaceEventInfoPagerFragment::class.java.name)?.view != null }
        shadowOf(activity).clickMenuItem(R.id.action_favorite)
        waitUntil { !RaceEventDao.getInstance().getRaceEventById(context, "1").isFavorite }
        // Going up must reload the favourites list, which is now empty: the empty text shows and
        // the list is hidden.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        waitUntil { activity.findViewById<View>(R.id.emptyTextView)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.listView).visibility)
    }

    @Test
    fun rowOpensTheDetailPagerOverTheListsIds() = withApp { activity ->
        activity.rows()[1].performClick()
        // The pager is opened over the list's ids at the tapped position, here EndSoon's index 1.
        waitUntil { activity.supportFragmentManager.findFragmentByTag(RaceEventInfoPagerFragment::class.java.name)?.view != null }
        val pager = activity.pager()
        // While the pager is shown, the bottom bar and the search button are hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomNavigationView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.searchButton).visibility)
        assertEquals(activity.getString(R.string.race_event_info), activity.supportActionBar?.title)
        var page = pager.page()
        assertEquals("EndSoon EN", page.text(R.id.raceEventNameTextView))
        assertEquals("Place 2", page.text(R.id.locationTextView))
        assertEquals("Organizer 2", page.text(R.id.organizerTextView))
        assertEquals("(3 days left)", page.text(R.id.deadLineCommentTextView))

        // Position 2 in the list's order is Closed, event 4; its deadline field shows the closed
        // text instead of a date.
        pager.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
        waitUntil { true }
        page = pager.page()
        assertEquals("Closed EN", page.text(R.id.raceEventNameTextView))
        assertEquals(activity.getString(R.string.closed), page.text(R.id.deadLineTextView))
        page.findViewById<View>(R.id.webSiteButton).performClick()
        assertEquals("https://example.com/4", shadowOf(activity).nextStartedActivity.dataString)

        // Up returns to the same list and restores the bottom bar and the search button.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertEquals(current, activity.listedNames())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomNavigationView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.searchButton).visibility)

        // Opens the pager directly with an id that has no stored event, selected; that page shows
        // the data-deleted text instead of a name.
        AndroidUtil.startFragment(activity.supportFragmentManager, RaceEventInfoPagerFragment::class.java, Bundle().apply {
            putStringArrayList(RaceEventInfoPagerFragment.BUNDLE_KEY_RACE_EVENT_IDS, arrayListOf("1", "999"))
            putString(RaceEventInfoPagerFragment.BUNDLE_KEY_SELECT_RACE_EVENT_ID, "999")
        }, true)
        waitUntil { true }
        assertEquals(activity.getString(R.string.data_deleted), activity.pager().page().text(R.id.raceEventNameTextView))
    }

    @Test
    fun detailMenuTogglesFavouriteAddsToCalendarAndShares() = withApp { activity ->
        activity.rows()[0].performClick()
        // The detail page opens at row 0, Open, which is not yet a favourite.
        waitUntil { true }
        val favorite = { activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_favorite) }
        assertEquals(R.drawable.favorite_no, shadowOf(favorite().icon).createdFromResId)
        assertEquals(activity.getString(R.string.add_favorite), favorite().title)
        // Toggling the favourite from the toolbar updates both the icon and the title once the
        // store changes.
        shadowOf(activity).clickMenuItem(R.id.action_favorite)
        waitUntil { RaceEventDao.getInstance().getRaceEventById(context, "1").isFavorite }
        assertEquals(R.drawable.favorite_yes, shadowOf(favorite().icon).createdFromResId)
        assertEquals(activity.getString(R.string.remove_favorite), favorite().title)

        // Race 4 has no English organizer.
        activity.pager().requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
        waitUntil { true }
        // The toolbar's favourite state follows the page shown, and event 4 is not a favourite.
        assertEquals(R.drawable.favorite_no, shadowOf(favorite().icon).createdFromResId)

        shadowOf(activity).clickMenuItem(R.id.action_calendar)
        val calendar = shadowOf(activity).nextStartedActivity
        val event = RaceEventDao.getInstance().getRaceEventById(context, "4")
        assertEquals(Intent.ACTION_INSERT, calendar.action)
        assertEquals("Closed EN", calendar.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals(event.dateTime.time, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        // With no English organizer, the calendar intent carries no organizer, even though a
        // default organizer value exists.
        assertNull(calendar.getStringExtra(CalendarContract.Events.ORGANIZER))
        assertEquals("Place 4", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        // The description is the registration window, start to deadline, each date as MM/dd.
        assertEquals("Registration ${DateUtil.format(event.applyStartDate, "MM/dd")} ~ ${DateUtil.format(event.applyEndDate, "MM/dd")}",
            calendar.getStringExtra(CalendarContract.Events.DESCRIPTION))

        shadowOf(activity).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Share starts a chooser wrapping a text intent whose text is the event's English share
        // content.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(event.getShareContent(Locale.ENGLISH), share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
