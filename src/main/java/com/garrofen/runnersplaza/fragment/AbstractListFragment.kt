/*
 * Shows a list of race events supplied by subclasses, with month, area and event-level filters in
 * the options menu, swipe-to-refresh syncing and a floating date hint while scrolling.
 * onViewCreated wires the RecyclerView and adapter, starts observing the view model's LiveData,
 * and may start a sync if the last update is more than 24 hours old. A filter choice updates the
 * current* fields and the menu title, clears the manager's list cache and calls loadData, which
 * shows the progress view and asks the view model to reload through getDataSource. startRefresh
 * begins a sync; its end arrives as an emission on ReloadRaceEventTrigger.triggerFlow, which calls
 * stopRefresh and so reloads the list. The binding exists only between onCreateView and
 * onDestroyView, so anything that touches it must run within that span.
 */
package com.garrofen.runnersplaza.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrofen.runnersplaza.R
import com.garrofen.runnersplaza.RaceEventActivity
import com.garrofen.runnersplaza.adapter.DataListAdapter
import com.garrofen.runnersplaza.componet.ReloadRaceEventTrigger
import com.garrofen.runnersplaza.componet.SyncRaceEventService
import com.garrofen.runnersplaza.databinding.FragmentAbstractListBinding
import com.garrofen.runnersplaza.manager.RaceEventManager
import com.garrofen.runnersplaza.model.AreaType
import com.garrofen.runnersplaza.model.RaceEvent
import com.garrofen.runnersplaza.persistence.preference.RaceEventPreference
import com.garrofen.runnersplaza.utils.DateUtil
import com.garrofen.runnersplaza.utils.GaAnalyticsUtil
import com.garrofen.runnersplaza.viewmodel.RaceEventListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector

abstract class AbstractListFragment : Fragment() {

    companion object {
        private const val TAG = "AbstractListFragment"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    private var _binding: FragmentAbstractListBinding? = null

    private var mAdapter: DataListAdapter? = null
    private var monthMenuItem: MenuItem? = null
    private var areaMenuItem: MenuItem? = null
    private var levelMenuItem: MenuItem? = null

    /**
     * Scoped to the fragment rather than its view, so the same view model and its LiveData carry
     * over when the view is recreated. It is first created in buildLiveData.
     */
    private val viewModel : RaceEventListViewModel by lazy { ViewModelProvider(this).get(RaceEventListViewModel::class.java) }

    /**
     * Throws if read before onCreateView or after onDestroyView, because of the non-null
     * assertion.
     */
    protected val binding: FragmentAbstractListBinding get() = _binding!!

    /**
     * Together with isFilterLocalEvent, this encodes the level dialog choice. Index 0 gives level
     * 0 with the local filter on, index 1 gives level 0 with it off, and index n of 2 or more
     * gives level n-1. For example, index 3 gives currentLevel 2.
     */
    protected var currentLevel = 0
    /**
     * The ordinal is used both as the dialog index and as the index into R.array.areaType, so the
     * enum order and the array order must match. Ordinal 0 means no area filter.
     */
    protected var currentArea = AreaType.ALL
    /**
     * Index into R.array.monthType. A value of 0 shows the generic month filter title.
     */
    protected var currentMonth = 0
    /**
     * Only the level dialog's indexes 0 and 1 change this flag. Higher indexes leave it at its
     * last value.
     */
    private var isFilterLocalEvent = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate ${hashCode()}")
        // Without this, the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
        setMenuVisibility(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView")
        _binding = FragmentAbstractListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated")
        binding.emptyTextView.setText(R.string.no_data)

        // Configure the refreshing colors
        binding.swipeContainer.setColorSchemeResources(
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_red_dark,
            android.R.color.holo_blue_dark
        )

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        binding.listView.layoutManager = layoutManager
        binding.listView.itemAnimator = DefaultItemAnimator()
        binding.listView.addOnScrollListener(onScrollListener)

        // Subclasses decide, through isNeedRemoveData, how the adapter is configured.
        mAdapter = DataListAdapter(this, isNeedRemoveData())
        binding.listView.adapter = mAdapter
        binding.swipeContainer.setOnRefreshListener(onRefreshListener)

        // Each emission ends a sync started by startRefresh. A true value also shows the
        // server-unavailable toast. stopRefresh runs in both cases, which re-enables the swipe and
        // reloads the list. The collector lives with the view, so a sync that ends while the list
        // is off screen waits for the next view.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            ReloadRaceEventTrigger.triggerFlow.collect(object : FlowCollector<Boolean>{
                override suspend fun emit(value: Boolean) {
                    Log.i(TAG, "collect $value")
                    if (value) {
                        Toast.makeText(this@AbstractListFragment.context, R.string.server_unavailable, Toast.LENGTH_SHORT).show()
                    }
                    stopRefresh()
                }
            })
        }

        // The observers are attached before checkUpdate can start a sync, whose end reloads the
        // list through stopRefresh and loadData.
        buildLiveData()
        checkUpdate()
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()

        (activity as RaceEventActivity).showBottomNavigationView()
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
        super.onPause()
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroyView() {
        Log.i(TAG, "onDestroyView")
        // Dropping the adapter and binding keeps the fragment from holding view objects after the
        // view is gone, since the fragment instance can outlive it.
        mAdapter = null
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy ${hashCode()}")
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_race_event_list, menu)
        // These references are kept so the dialog listeners can update the titles later.
        monthMenuItem = menu.findItem(R.id.action_month)
        areaMenuItem = menu.findItem(R.id.action_area)
        levelMenuItem = menu.findItem(R.id.action_level)

        // Restores each title from the current filter state whenever the menu is recreated. For
        // example, currentMonth 3 shows monthType[3].
        if (currentMonth == 0) {
            monthMenuItem?.setTitle(R.string.month_filter)
        } else {
            val current = activity?.resources?.getStringArray(R.array.monthType)
            if (current != null) {
                monthMenuItem?.title = current[currentMonth]
            }
        }

        when(currentArea.ordinal) {
            0 -> areaMenuItem?.setTitle(R.string.area_filter)
            else -> {
                val currentAreaArray = activity?.resources?.getStringArray(R.array.areaType)
                if (currentAreaArray != null) {
                    areaMenuItem?.title = currentAreaArray[currentArea.ordinal]
                }
            }
        }

        // The level array is offset by one. With currentLevel 0 and the local filter off, the
        // title is eventType[1]. With currentLevel 2, it is eventType[3].
        if (currentLevel > 0 || !isFilterLocalEvent) {
            val currentLevelArray = activity?.resources?.getStringArray(R.array.eventType)
            if (currentLevelArray != null) {
                levelMenuItem?.title = currentLevelArray[currentLevel + 1]
            }
        } else {
            levelMenuItem?.setTitle(R.string.event_filter)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Analytics receive the tapped item's title, but only when the title is non-empty.
        if (!TextUtils.isEmpty(item.title)) {
            GaAnalyticsUtil.sendFunctionEvent(activity, item.title.toString())
        }

        when (item.itemId) {
            R.id.action_month -> {
                val filterBuilder = AlertDialog.Builder(activity)
                filterBuilder.setTitle(R.string.month_filter)

                filterBuilder.setSingleChoiceItems(R.array.monthType, currentMonth, monthItemFilterOnClick)
                filterBuilder.setNegativeButton(R.string.exit, null)
                filterBuilder.create().show()

            }
            R.id.action_area -> {
                val areaFilterBuilder = AlertDialog.Builder(activity)
                areaFilterBuilder.setTitle(R.string.area_filter)

                areaFilterBuilder.setSingleChoiceItems(R.array.areaType, currentArea.ordinal,
                        areaItemFilterOnClick)
                areaFilterBuilder.setNegativeButton(R.string.exit, null)
                areaFilterBuilder.create().show()
            }
            R.id.action_level -> {
                val levelFilterBuilder = AlertDialog.Builder(activity)
                levelFilterBuilder.setTitle(R.string.event_filter)

                // Converts the stored state back to a dialog index. Level 0 with the local filter
                // on maps to 0. Level 0 with it off maps to 1. Level 2 maps to 3.
                val select = if (currentLevel != 0 || !isFilterLocalEvent) {
                    currentLevel + 1
                } else {
                    currentLevel
                }

                levelFilterBuilder.setSingleChoiceItems(R.array.eventType, select, levelItemFilterOnClick)
                levelFilterBuilder.setNegativeButton(R.string.exit, null)
                levelFilterBuilder.create().show()
            }
            R.id.action_refresh -> startRefresh()
            R.id.action_setting -> startActivity(Intent(activity, GeneralSettingActivity::class.java))
            else -> {
            }
        }

        // The item is passed on to super whichever branch ran.
        return super.onOptionsItemSelected(item)
    }

    /**
     * While scrolling, this shows the date of the first visible item as an overlay hint. The hint
     * is hidden again when scrolling stops.
     */
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when(newState) {
                RecyclerView.SCROLL_STATE_IDLE -> binding.timeHintTextView.visibility = View.GONE
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if (recyclerView.layoutManager is LinearLayoutManager) {
                // If the adapter has no date for that position, the null branch hides the hint
                // instead.
                val firstVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition()
                firstVisiblePosition?.let {
                    val dateTime = mAdapter?.getCurrentItemDateTime(it)
                    dateTime?.let { time ->
                        binding.timeHintTextView.visibility = View.VISIBLE
                        binding.timeHintTextView.text = DateUtil.format(time, "yyyy/MM/dd")
                    } ?: run {
                        binding.timeHintTextView.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Reload when user invoke onRefresh.
     */
    private val onRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        Log.i(TAG, "onRefresh")
        startRefresh()
    }

    /**
     * which is the index into R.array.monthType. After setting the month and title, this clears
     * the manager's event list cache and reloads.
     */
    private val monthItemFilterOnClick = DialogInterface.OnClickListener { dialogInterface, which ->
        Log.i(TAG, "onClick $which")
        currentMonth = which

        if (which == 0) {
            monthMenuItem?.setTitle(R.string.month_filter)
        } else {
            val currentMonthArray = activity?.resources?.getStringArray(R.array.monthType)
            currentMonthArray?.let {
                monthMenuItem?.title = it[which]
            }
        }

        dialogInterface.dismiss()
        RaceEventManager.getInstance().clearEventListCache()

        Log.i(TAG, "which $which")
        loadData()
    }

    private val areaItemFilterOnClick = DialogInterface.OnClickListener { dialogInterface, i ->
        Log.i(TAG, "onClick $i")
        // The dialog index is mapped straight onto the enum by position. The title here comes from
        // areaType.displayValue, while onCreateOptionsMenu reads it from R.array.areaType.
        val areaType = AreaType.values()[i]
        Log.i(TAG, "areaType $areaType")

        when(i) {
            0 -> areaMenuItem?.setTitle(R.string.area_filter)
            else -> areaMenuItem?.setTitle(areaType.displayValue)
        }

        currentArea = areaType

        dialogInterface.dismiss()
        RaceEventManager.getInstance().clearEventListCache()
        loadData()
    }

    private val levelItemFilterOnClick = DialogInterface.OnClickListener { dialogInterface, i ->
        Log.i(TAG, "onClick $i")

        // The title uses eventType[i] directly, since the dialog and the menu title share the same
        // array.
        when(i) {
            0 -> levelMenuItem?.setTitle(R.string.event_filter)
            else -> {
                val currentLevelArray = activity?.resources?.getStringArray(R.array.eventType)
                currentLevelArray?.let {
                    levelMenuItem?.title = it[i]
                }
            }
        }

        // For example, choosing index 1 shows all events without the local filter, while index 4
        // sets currentLevel 3.
        when(i) {
            0 -> {
                currentLevel = 0
                isFilterLocalEvent = true
            }
            1 -> {
                currentLevel = 0
                isFilterLocalEvent = false
            }
            else -> currentLevel = i - 1
        }

        dialogInterface.dismiss()

        RaceEventManager.getInstance().clearEventListCache()
        loadData()
    }

    /**
     * Both observers are bound to the view lifecycle, so they stop with the view and are attached
     * again for each new view.
     */
    private fun buildLiveData() {
        viewModel.raceEventList.observe(viewLifecycleOwner) {
            Log.i(TAG, "[${Thread.currentThread().id}]list size ${it.size}")
            // Each delivered list ends the loading state that loadData began.
            binding.progressContainer.visibility = View.GONE

            // An empty list is not submitted, so the adapter keeps its previous items while the
            // list is hidden behind the empty text.
            if (it.isEmpty()) {
                binding.listView.visibility = View.GONE
                binding.emptyTextView.visibility = View.VISIBLE
            } else {
                binding.emptyTextView.visibility = View.GONE
                binding.listView.visibility = View.VISIBLE
                mAdapter?.submitList(it)
            }
        }

        // The id list comes from a separate LiveData and can reach the adapter before or after the
        // events themselves.
        viewModel.raceEventIdList.observe(viewLifecycleOwner) {
            Log.i(TAG, "raceEventIdList")
            mAdapter?.setRaceEventIds(it)
        }
    }

    /**
     * Requires an AppCompatActivity host. This also turns off the up button and sets the window's
     * status bar color.
     */
    protected fun setActionTitleAndColor(title: Int, actionBarColor: Int, statusBarColor: Int) {
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar?.apply {
            setTitle(title)
            setBackgroundDrawable(ColorDrawable(actionBarColor))
            setDisplayHomeAsUpEnabled(false)
        }
        activity?.window?.statusBarColor = statusBarColor
    }

    /**
     * The list and empty text stay hidden until the raceEventList observer receives the result.
     * The lambda is the suspend source the view model runs.
     */
    protected fun loadData() {
        Log.i(TAG, "[${Thread.currentThread().id}]loadData1")
        binding.progressContainer.visibility = View.VISIBLE
        binding.listView.visibility = View.GONE
        binding.emptyTextView.visibility = View.GONE

        viewModel.getRaceEventList(isFilterLocalEvent) {
            // A null from the subclass is treated as an empty list, which shows the empty text.
            getDataSource() ?: emptyList()
        }
    }

    /**
     * Subclasses supply the events for the current filter fields. They may return null.
     */
    abstract suspend fun getDataSource(): List<RaceEvent>?

    abstract fun isNeedRemoveData(): Boolean

    private fun checkUpdate() {
        val lastUpdateTime = RaceEventPreference.getInstance(activity).lastUpdateRaceEventTime
        // A sync starts automatically only when the stored last update time is more than 24 hours
        // old.
        if (DateUtil.isOverHours(lastUpdateTime, 24)) {
            Log.i(TAG, "lastUpdateTime trigger")
            startRefresh()
        }
    }

    private fun startRefresh() {
        // If a sync is already running, no second one starts. Its end still reaches stopRefresh
        // through the trigger flow.
        if (SyncRaceEventService.isSyncing.get()) {
            Log.i(TAG, "isRefreshing")
            return
        }
        binding.swipeContainer.isRefreshing = true
        // The swipe is disabled so another pull cannot start a sync until stopRefresh re-enables
        // it.
        binding.swipeContainer.isEnabled = false
        // This runs in the fragment's lifecycle scope rather than the view's, and it needs an
        // attached activity to pass to the service.
        lifecycleScope.launchWhenCreated {
            activity?.let {
                SyncRaceEventService(it, Dispatchers.IO).execute()
            }
        }
    }

    /**
     * Called when the trigger flow emits. It ends the spinner, re-enables the swipe and reloads
     * the list with the current filters.
     */
    internal fun stopRefresh() {
        binding.swipeContainer.isRefreshing = false
        binding.swipeContainer.isEnabled = true
        loadData()
    }
}
