/*
 * Downloads the current race event data on the given dispatcher, parses it when it is non-empty,
 * records the update time and then signals ReloadRaceEventTrigger with whether the sync failed. A
 * shared flag in the companion skips a call while another sync is running.
 */
package com.garrofen.runnersplaza.componet

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.garrofen.runnersplaza.persistence.preference.RaceEventPreference
import com.garrofen.runnersplaza.utils.DataParser
import com.garrofen.runnersplaza.utils.DateUtil
import com.garrofen.runnersplaza.utils.WebServiceReceiver

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SyncRaceEventService(
    private val context: Context,
    private val dispatchers: CoroutineDispatcher = Dispatchers.IO
) {

    companion object {
        private const val TAG = "SyncRaceEventService"
        val isSyncing = AtomicBoolean(false)
    }

    suspend fun execute() {
        withContext(dispatchers) {
            Log.i(TAG, "execute")
            // A skipped call returns before the try block, so it sends no trigger.
            if (isSyncing.get()) {
                Log.i(TAG, "isSyncing")
                return@withContext
            }

            // The trigger is always sent; its value is true when the sync failed with an exception
            var isSyncFailed = false

            try {
                isSyncing.set(true)
                val data = WebServiceReceiver.getInstance().receiveCurrentRaceEventData()
                // Empty data skips parsing but still stamps the update time, so an empty reply
                // counts as a success.
                if (!TextUtils.isEmpty(data)) {
                    DataParser.getInstance().parseRaceEvent(context, data)
                }
                RaceEventPreference.getInstance(context).setLastUpdateRaceEventTime(
                    DateUtil.getCurrentDate()
                )
            } catch (ex: Exception) {
                isSyncFailed = true
                Log.e(TAG, ex.localizedMessage, ex)
            } finally {
                isSyncing.set(false)
                Log.i(TAG, "send trigger")
                // The finally block clears the flag before sending, and the send suspends until a
                // collector of the trigger's flow receives it.
                ReloadRaceEventTrigger.trigger(isSyncFailed)
            }

            Log.i(TAG, "queryData end...")
        }
    }
}
