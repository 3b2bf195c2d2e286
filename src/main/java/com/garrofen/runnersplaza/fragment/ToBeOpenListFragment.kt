/*
 * Shows the race events whose registration is about to open, filtered by the month, area and level
 * held in the inherited list screen. The base fragment provides the filter fields, the binding and
 * loadData. This class supplies the manager query, the "no opening" empty-state text and its own
 * title and colour pair. It starts loading after view creation and logs a screen view to analytics
 * on each start.
 */
package com.garrofen.runnersplaza.fragment

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.garrofen.runnersplaza.R
import com.garrofen.runnersplaza.manager.RaceEventManager
import com.garrofen.runnersplaza.model.RaceEvent
import com.garrofen.runnersplaza.utils.GaAnalyticsUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 將開賽事概覽
 */
class ToBeOpenListFragment : AbstractListFragment() {

    companion object {
        private const val TAG = "ToBeOpenListFragment"
    }

    /**
     * The manager query runs on the IO dispatcher, and the log line records the worker thread id
     * for tracing.
     */
    override suspend fun getDataSource() : List<RaceEvent> {
        return withContext(Dispatchers.IO) {
            Log.i(TAG, "[${Thread.currentThread().id}]getDataSource")
            RaceEventManager.getInstance().getToBeOpenRaceEventsByMonthAndAreaAndLevel(
                activity,
                currentMonth,
                currentArea,
                currentLevel
            )
        }
    }

    /**
     * Answers false to the base class, so no data is removed for this list.
     */
    override fun isNeedRemoveData(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated")
        binding.emptyTextView.setText(R.string.no_opening)
        setActionTitleAndColor(R.string.to_be_open_event_title,
            ContextCompat.getColor(view.context, R.color.to_be_open_colorPrimary),
            ContextCompat.getColor(view.context, R.color.to_be_open_colorPrimaryDark))
        // Loading is triggered only after the binding and toolbar have been configured for this
        // category.
        loadData()
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        // The reported screen name is the runtime simple class name.
        GaAnalyticsUtil.sendScreen(activity, this::class.java.simpleName)
    }

}
