/*
 * Holds the search screen's state: it turns saved history keywords into suggestion items, and it
 * runs keyword searches that also log an analytics event and save the keyword before posting the
 * matching race events. Both loads run on the IO dispatcher in viewModelScope and hand results
 * over with postValue, so observers get them on the main thread.
 */
package com.garrofen.runnersplaza.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrofen.runnersplaza.componet.SearchSuggestionItem
import com.garrofen.runnersplaza.manager.RaceEventManager
import com.garrofen.runnersplaza.manager.SearchHistoryManager
import com.garrofen.runnersplaza.model.RaceEvent
import com.garrofen.runnersplaza.utils.GaAnalyticsUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchFragmentViewModel : ViewModel() {

    val searchHistoryList = MutableLiveData<List<SearchSuggestionItem>>()
    val searchResultList = MutableLiveData<List<RaceEvent>>()
    /**
     * Follows each list posted to searchResultList; for example, events with ids "a" and "b" give
     * ["a","b"].
     */
    val searchResultIdList: LiveData<List<String>> = Transformations.map(searchResultList) {
        it.map { event ->
            event.id
        }
    }


    fun getSearchHistoryList(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val historyKeywords = SearchHistoryManager.getInstance().getHistoryTexts(context)
            val result = arrayListOf<SearchSuggestionItem>()
            for (keyword in historyKeywords) {
                result.add(SearchSuggestionItem(keyword))
            }
            searchHistoryList.postValue(result)
        }
    }

    fun getSearchResultList(context: Context, queryWords: String?) {
        // A null query starts no work and leaves the earlier results as they were.
        if( queryWords != null ) {
            viewModelScope.launch(Dispatchers.IO) {
                // Every step uses the trimmed query, so " 5k " is logged, saved and searched as
                // "5k"; history is saved before the search runs.
                GaAnalyticsUtil.sendSearchEvent(context, queryWords.trim())
                SearchHistoryManager.getInstance().createOrUpdateSearchHistory(context, queryWords.trim())
                val result = RaceEventManager.getInstance().getRaceEventsByKeyword(context, queryWords.trim())
                searchResultList.postValue(result)
            }
        }
    }
}
