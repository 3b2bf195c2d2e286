/*
 * Shows a swipeable pager of race event detail pages, one page per id passed in the arguments,
 * opening on the selected id, and runs the host toolbar menu for whichever event is on screen.
 * onCreate copies the id list and selected id out of the arguments. onViewCreated sets up the
 * pager transformers, styles the action bar and status bar, attaches the adapter and jumps to the
 * selected page. Each page change stores the new id in raceEventId and rebuilds the menu. Menu
 * actions look the event up by that id to toggle favorite, add a calendar entry, share text or go
 * back. The host must be a RaceEventActivity, since the fragment casts to it.
 */
package com.garrofen.runnersplaza.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.CalendarContract
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.garrofen.runnersplaza.R
import com.garrofen.runnersplaza.RaceEventActivity
import com.garrofen.runnersplaza.adapter.RaceEventInfoFragmentStatePagerAdapter
import com.garrofen.runnersplaza.componet.transformer.ZoomOutPageTransformer
import com.garrofen.runnersplaza.databinding.FragmentRaceEventInfoPagerBinding
import com.garrofen.runnersplaza.manager.RaceEventManager
import com.garrofen.runnersplaza.utils.AndroidUtil
import com.garrofen.runnersplaza.utils.DateUtil
import com.garrofen.runnersplaza.utils.GaAnalyticsUtil
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 賽事資訊Pager Fragment
 */
class RaceEventInfoPagerFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no view after its
     * view is destroyed.
     */
    private var _binding: FragmentRaceEventInfoPagerBinding? = null
    /**
     * Throws if used outside the onCreateView to onDestroyView window, so callbacks that may run
     * later must not touch it.
     */
    private val binding get() = _binding!!

    /** 收藏Menu item  */
    private var favoriteMenuItem: MenuItem? = null

    /** 賽事id  */
    private var raceEventId: String? = null

    /** Race event id list  */
    private val raceEventIds: ArrayList<String> = ArrayList()

    /** ViewPager adapter  */
    private var mAdapter: RaceEventInfoFragmentStatePagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate")
        // A missing selected-id key leaves raceEventId null; indexOf then returns -1 in
        // onViewCreated.
        if (arguments != null) {
            val list = arguments!!.getStringArrayList(BUNDLE_KEY_RACE_EVENT_IDS)
            if (list != null) {
                raceEventIds.addAll(list)
            }
            raceEventId = arguments!!.getString(BUNDLE_KEY_SELECT_RACE_EVENT_ID)
            Log.i(TAG, "raceEventId $raceEventId")
        }
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView")
        _binding = FragmentRaceEventInfoPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated")

        // Registered before the adapter is attached and removed in onDestroyView, so it lives
        // exactly as long as the view.
        binding.viewPager.registerOnPageChangeCallback(onPageChangeListener)

        // Keeps one page built on each side of the current page, so neighbours are already drawn
        // when the transformers bring them into view.
        binding.viewPager.offscreenPageLimit = 1
        val compositePageTransformer = CompositePageTransformer()

        // 邊距
        compositePageTransformer.addTransformer(
            MarginPageTransformer(
                AndroidUtil.dpToPx(
                    view.context.resources,
                    10
                )
            )
        )
        // Transformers run in the order added: the 10dp margin first, then the zoom.
        compositePageTransformer.addTransformer(ZoomOutPageTransformer())
        binding.viewPager.setPageTransformer(compositePageTransformer)

        // Guards the casts below; each of them assumes the host is an AppCompatActivity and a
        // RaceEventActivity.
        if (activity != null) {
            // 設定Actionbar
            val actionBar = (activity as AppCompatActivity).supportActionBar
            val primaryColor = ContextCompat.getColor(activity as Context, R.color.colorPrimary)
            if (actionBar != null) {
                actionBar.setTitle(R.string.race_event_info)
                actionBar.setBackgroundDrawable(ColorDrawable(primaryColor))
                // Add the back arrow
                actionBar.setDisplayHomeAsUpEnabled(true)
            }

            // 狀態列
            val window = activity!!.window
            window.statusBarColor = ContextCompat.getColor(
                activity as Context,
                R.color.colorPrimaryDark
            )

            // 取代原本搜尋按鈕
            (activity as RaceEventActivity).hideSearchButton()
            // The search button hidden here is shown again in onDestroy.
            AndroidUtil.closeSoftKeyboard(activity as Activity)
        }

        mAdapter =
            RaceEventInfoFragmentStatePagerAdapter(this, raceEventIds)
        binding.viewPager.adapter = mAdapter
        // With ids [a, b, c] and b selected this is 1, shown without animation. An id not in the
        // list gives -1, which ViewPager2 clamps to the first page.
        val selectItem = raceEventIds.indexOf(raceEventId)
        binding.viewPager.setCurrentItem(selectItem, false)
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()
    }

    /**
     * Runs on every start, including return from the calendar or share screens, so the screen
     * event is sent again and the toolbar and bottom navigation are reset each time.
     */
    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        // 送出Google Analytics page view事件
        GaAnalyticsUtil.sendScreen(activity, javaClass.simpleName)

        // 重設Toolbar的按鈕icon
        (activity as RaceEventActivity).resetToolbar()

        // 隱藏bottom navigation view
        (activity as RaceEventActivity).hideBottomNavigationView()
    }

    /**
     * The adapter is detached and the callback removed before _binding is nulled, because the
     * binding getter throws once it is null.
     */
    override fun onDestroyView() {
        Log.i(TAG, "onDestroyView")
        super.onDestroyView()
        binding.viewPager.adapter = null
        binding.viewPager.unregisterOnPageChangeCallback(onPageChangeListener)
        mAdapter = null
        _binding = null
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        super.onDestroy()

        // Paired with hideSearchButton in onViewCreated, but tied to the fragment's destruction
        // rather than its view's.
        if (activity != null)
            (activity as RaceEventActivity).showSearchButton()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Drops items already added by the activity or other fragments, so only this screen's
        // actions appear.
        menu.clear()
        inflater.inflate(R.menu.menu_race_event_info, menu)
        favoriteMenuItem = menu.findItem(R.id.action_favorite)
        val raceEvent = RaceEventManager.getInstance()
            .getRaceEventById(activity, raceEventId)
        // If the id is not found, the favorite item keeps the icon and title from the menu
        // resource.
        if (raceEvent != null) {
            setFavoriteMenuItem(raceEvent.isFavorite)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (activity != null) {
            // 傳送google analytics事件
            if (!TextUtils.isEmpty(item.title)) {
                // The favorite title changes with state, so the event name tells adding from
                // removing.
                GaAnalyticsUtil.sendFunctionEvent(activity as Context, item.title.toString())
            }
            val raceEvent =
                RaceEventManager.getInstance().getRaceEventById(activity as Context, raceEventId)
            // Every action, the home arrow included, needs the event to be found; if it is not,
            // nothing happens, yet the item is still reported as handled below.
            if (raceEvent != null) {
                if (android.R.id.home == item.itemId) {
                    // 回首頁
                    AndroidUtil.finish(parentFragmentManager)
                } else if (R.id.action_favorite == item.itemId) {
                    // 收藏事件
                    setIsFavorite(raceEvent.id, raceEvent.isFavorite)
                } else if (R.id.action_calendar == item.itemId) {
                    // google日曆
                    try {
                        // 判斷目前環境為英文還中文
                        val configuration = activity!!.resources.configuration
                        // An English UI language picks the English fields; every other language,
                        // Chinese included, uses the default fields.
                        val locale = configuration.locale

                        var name: String?
                        var organizer: String?
                        var location: String?
                        if (locale?.language.equals(Locale.ENGLISH.language)) {
                            // 英文
                            name = raceEvent.engName
                            organizer = raceEvent.engOrganizer
                            location = raceEvent.engLocation
                        } else {
                            name = raceEvent.name
                            organizer = raceEvent.organizer
                            location = raceEvent.location
                        }
                        val calendarIntent = Intent(
                            Intent.ACTION_INSERT,
                            CalendarContract.Events.CONTENT_URI
                        ).apply {
                            // Sets the same URI the constructor already set.
                            data = CalendarContract.Events.CONTENT_URI
                        }
                        calendarIntent.putExtra(CalendarContract.Events.TITLE, name)
                        // Begin and end are the same instant, so the inserted entry has zero
                        // length.
                        calendarIntent.putExtra(
                            CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                            raceEvent.dateTime.time
                        )
                        calendarIntent.putExtra(
                            CalendarContract.EXTRA_EVENT_END_TIME,
                            raceEvent.dateTime.time
                        )
                        // This passes the id of the device time zone, such as Asia/Taipei.
                        calendarIntent.putExtra(
                            CalendarContract.Events.CALENDAR_TIME_ZONE,
                            TimeZone.getDefault().id
                        ) // 設置時區
                        calendarIntent.putExtra(CalendarContract.Events.ORGANIZER, organizer)
                        calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                        // The description reads the localized dead-line label followed by the
                        // registration window as two MM/dd dates joined by " ~ ".
                        val applyStartDate =
                            DateUtil.format(raceEvent.applyStartDate, "MM/dd")
                        val applyEndDate =
                            DateUtil.format(raceEvent.applyEndDate, "MM/dd")
                        calendarIntent.putExtra(
                            CalendarContract.Events.DESCRIPTION,
                            activity!!.getString(R.string.dead_line) + " "
                                    + applyStartDate + " ~ " + applyEndDate
                        )
                        // With no app to handle the insert this throws, and the catch below shows
                        // a toast instead of crashing.
                        activity!!.startActivity(calendarIntent)
                    } catch (e: Exception) {
                        Log.e(TAG, e.localizedMessage, e.fillInStackTrace())
                        Toast.makeText(
                            activity,
                            activity!!.getString(R.string.device_nosupport_function), Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                } else if (R.id.action_share == item.itemId) {
                    // 分享事件
                    //set up a share intent, and put the desired text into the extra:
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    val configuration = activity!!.resources.configuration
                    val locale = configuration.locale
                    // The share text is built by the event itself for the current locale.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, raceEvent.getShareContent(locale))
                    //set the type of the content:
                    shareIntent.type = "text/plain"

                    //use a chooser:
                    startActivity(
                        Intent.createChooser(
                            shareIntent,
                            "share to other app"
                        )
                    )
                }
            }
        }
        // The pager's own items are reported as handled; any other goes on to the base handler.
        return when (item.itemId) {
            // These four ids are consumed here even when the event lookup above failed.
            android.R.id.home, R.id.action_favorite, R.id.action_calendar, R.id.action_share -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * 設定收藏icon
     *
     * @param isFavorite 是否為我的最愛
     */
    private fun setFavoriteMenuItem(isFavorite: Boolean) {
        // The title names the action a tap performs.
        if (isFavorite) {
            // Both the icon and the title are swapped so the two always agree.
            favoriteMenuItem?.setIcon(R.drawable.favorite_yes)
            favoriteMenuItem?.setTitle(R.string.remove_favorite)
        } else {
            favoriteMenuItem?.setIcon(R.drawable.favorite_no)
            favoriteMenuItem?.setTitle(R.string.add_favorite)
        }
    }

    /**
     * 設定我的最愛
     *
     * @param id       賽事id
     * @param isFavorite 是否為我的最愛
     */
    private fun setIsFavorite(id: String, isFavorite: Boolean) {
        // Uses the state captured when the item was tapped, not a fresh read. The block runs only
        // once the fragment is at least started. The write happens on the IO dispatcher, and the
        // icon update afterwards returns to the main thread.
        Log.i(TAG, "setIsFavorite id $id, isFavorite $isFavorite")
        lifecycleScope.launchWhenStarted {
            withContext(Dispatchers.IO) {
                // update favorite state
                RaceEventManager.getInstance()
                    .updateIsFavoriteById(activity, id, !isFavorite)
            }
            setFavoriteMenuItem(!isFavorite)
        }
    }

    /**
     * Keeps raceEventId in step with the visible page, which every menu action reads.
     */
    private val onPageChangeListener = object: ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            Log.i(TAG, "onPageSelected = $position")
            // Skips positions past the list, so the id is never read out of range.
            if (position < raceEventIds.size) {
                // 取得賽事id
                raceEventId = raceEventIds[position]
                // 重設menu item
                // Rebuilding the menu makes onCreateOptionsMenu run again for the new raceEventId,
                // so the favorite icon follows the page now shown.
                activity?.invalidateOptionsMenu()
            }
        }
    }


    companion object {
        /**
         * Argument key for the ArrayList of event ids shown as pages.
         */
        const val BUNDLE_KEY_RACE_EVENT_IDS = "bundle_key_race_event_ids"
        /**
         * Argument key for the id of the page to open first.
         */
        const val BUNDLE_KEY_SELECT_RACE_EVENT_ID = "bundle_key_race_event_id"
        private const val TAG = "InfoPagerFragment"
    }
}
