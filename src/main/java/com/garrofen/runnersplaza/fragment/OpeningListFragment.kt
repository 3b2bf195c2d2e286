/*
 * Lists the opening race events from RaceEventManager on the screen that AbstractListFragment
 * builds. Once the view exists, it sets its own empty-list message, title and colors, then calls
 * loadData. getDataSource overrides a base class member and queries for events that match the
 * current month, area and level, on the IO dispatcher, passing the activity along.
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

class OpeningListFragment : AbstractListFragment() {

    companion object {

        private const val TAG = "OpeningListFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated")
        binding.emptyTextView.setText(R.string.no_opening)

        setActionTitleAndColor(
            R.string.opening_event_title,
            ContextCompat.getColor(view.context, R.color.opening_colorPrimary),
            ContextCompat.getColor(view.context, R.color.opening_colorPrimaryDark)
        )
        // Called last, after the empty message, title and colors are set.
        loadData()
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        // Runs after super.onStart and reports the simple name of the runtime class as the screen.
        GaAnalyticsUtil.sendScreen(activity, this::class.java.simpleName)
    }

    override suspend fun getDataSource(): List<RaceEvent> {
        return withContext(Dispatchers.IO) {
            Log.i(TAG, "[${Thread.currentThread().id}]getDataSource")
            RaceEventManager.getInstance().getOpeningEventsByMonthAndAreaAndLevel(
                    activity,
                    currentMonth,
                    currentArea,
                    currentLevel
                )
        }
    }

    /**
     * Answers false here, while FavoriteListFragment answers true to the same hook.
     */
    override fun isNeedRemoveData(): Boolean {
        return false
    }
}
