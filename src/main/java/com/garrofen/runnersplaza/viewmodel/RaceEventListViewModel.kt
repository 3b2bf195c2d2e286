/*
 * Holds the race event list for a screen, together with a derived list of their ids. A caller
 * passes a suspending data source, and getRaceEventList runs it on the IO dispatcher. It can
 * optionally drop local events, then posts the result. The result then flows into raceEventIdList
 * through a map transformation.
 */
package com.garrofen.runnersplaza.viewmodel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garrofen.runnersplaza.model.RaceEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RaceEventListViewModel : ViewModel() {

    companion object {
        private const val TAG = "RaceEventListViewModel"
    }

    private val _raceEventList = MutableLiveData<List<RaceEvent>>()
    val raceEventList: LiveData<List<RaceEvent>>
        get() = _raceEventList

    /**
     * Recomputed from each new event list while it has active observers, keeping the order of the
     * events.
     */
    val raceEventIdList: LiveData<List<String>> = Transformations.map(raceEventList) {
        it.map { raceEvent ->
            raceEvent.id
        }
    }

    /**
     * With levels "1", null and "9", filtering keeps the first two events and no filtering keeps
     * all three. The coroutine is cancelled when the ViewModel is cleared.
     */
    fun getRaceEventList(isFilterLocalEvent: Boolean, dataSource: suspend () -> List<RaceEvent>){
        viewModelScope.launch(Dispatchers.IO) {
            val result = ArrayList<RaceEvent>()
            val list = dataSource()
            Log.i(TAG, "list size ${list.size}")
            for (item in list) {
                if (isFilterLocalEvent) {
                    // level "9" marks a local event
                    if (item.level == null || item.level != "9") {
                        result.add(item)
                    }
                } else {
                    result.add(item)
                }
            }
            Log.i(TAG, "result size ${result.size}")
            // Uses postValue because this coroutine runs off the main thread, where setValue is
            // not allowed.
            _raceEventList.postValue(result)
        }
    }

}
