/*
 * Shows the race events that are about to end, filtered by the month, area and level held in the
 * inherited list screen. The base fragment owns those filter fields, the view binding and
 * loadData. This subclass supplies the manager query, the empty-state text and the toolbar title
 * with its colour pair. It starts loading once the view exists and reports the screen to analytics
 * on every start.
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

class ToBeEndListFragment : AbstractListFragment() {

    companion object {
        private const val TAG = "ToBeEndListFragment"
    }

    /**
     * Switches to the IO dispatcher so the manager query never runs on the calling thread, and the
     * log records which worker thread ran it.
     */
    override suspend fun getDataSource() : List<RaceEvent> {
        return withContext(Dispatchers.IO) {
            Log.i(TAG, "[${Thread.currentThread().id}]getDataSource")
            RaceEventManager.getInstance().getToBeEndRaceEventsByMonthAndAreaAndLevel(
                activity,
                currentMonth,
                currentArea,
                currentLevel
            )
        }
    }

    /**
     * Tells the base class not to remove data for this list.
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
        binding.emptyTextView.setText(R.string.to_be_end_event)
        setActionTitleAndColor(R.string.to_be_end_event_title,
            ContextCompat.getColor(view.context, R.color.to_be_end_colorPrimary),
            ContextCompat.getColor(view.context, R.color.to_be_end_colorPrimaryDark))
        // Loading starts only after the empty-state text and the toolbar title and colours have
        // been applied, once for each view creation.
        loadData()
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        // The screen name comes from the runtime class, so it reports "ToBeEndListFragment" unless
        // a subclass replaces it.
        GaAnalyticsUtil.sendScreen(activity, this::class.java.simpleName)
    }

}
