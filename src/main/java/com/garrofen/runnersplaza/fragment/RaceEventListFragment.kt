/*
 * Shows the current race events as a list by filling in the hooks of AbstractListFragment. On
 * create it clears the manager's cached event list. On view creation it sets the empty-state text,
 * the toolbar title and the colors, then calls loadData(). getDataSource() fetches the rows on the
 * IO dispatcher, filtered by the month, area and level fields inherited from the base class.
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

class RaceEventListFragment: AbstractListFragment() {

    companion object {
        private const val TAG = "RaceEventListFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate")
        // A new list starts with no filter, so an earlier filter's cached rows are dropped.
        RaceEventManager.getInstance().clearEventListCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated")

        binding.emptyTextView.setText(R.string.no_data)

        setActionTitleAndColor(R.string.current_event_title,
            ContextCompat.getColor(view.context, R.color.colorPrimary),
            ContextCompat.getColor(view.context, R.color.colorPrimaryDark))

        // Called last, so the empty text and title are already in place when rows or the empty
        // state appear.
        loadData()
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        GaAnalyticsUtil.sendScreen(activity, this.javaClass.simpleName)
    }

    override suspend fun getDataSource(): List<RaceEvent> {
        // withContext moves the manager query off the main thread, and the caller suspends until
        // the list comes back.
        return withContext(Dispatchers.IO) {
            Log.i(TAG, "[${Thread.currentThread().id}]getDataSource")

            RaceEventManager.getInstance().getCurrentEventsByMonthAndAreaAndLevel(
                activity, currentMonth, currentArea, currentLevel)
        }
    }

    /**
     * Always answers false to the base class's question. How that answer is used is decided in
     * AbstractListFragment.
     */
    override fun isNeedRemoveData(): Boolean {
        return false
    }

}
