/*
 * Lazily created singleton that passes search-history reads and writes to SearchHistoryDao and
 * keeps no state of its own. createOrUpdateSearchHistory first looks up the id for the search
 * text. It creates a record when none exists; otherwise it refreshes that record's update time
 * instead of adding a duplicate.
 */
package com.garrofen.runnersplaza.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garrofen.runnersplaza.dao.SearchHistoryDao;

import java.util.List;

public class SearchHistoryManager {
	private static SearchHistoryManager instance;
	private final String TAG = "SearchHistoryManager";

	private SearchHistoryManager() {

	}

	public static SearchHistoryManager getInstance() {
		if (instance == null) {
			instance = new SearchHistoryManager();
		}
		return instance;
	}

	public List<String> getHistoryTexts(Context context) {
		return SearchHistoryDao.getInstance().getHistoryTexts(context);
	}

	public long createOrUpdateSearchHistory(Context context, String searchText) {
		String id = SearchHistoryDao.getInstance().getIdBySearchText(context, searchText);
		Log.i(TAG, "id = "+id);

		// TextUtils.isEmpty treats both a null and an empty id as "no existing record".
		if (TextUtils.isEmpty(id)) {
			return SearchHistoryDao.getInstance().createHistory(context, searchText);
		} else {
			return SearchHistoryDao.getInstance().updateSearchHistoryUpdateTimeById(context, id);
		}
	}

	public int clearData(Context context) {
		Log.i(TAG, "clearData");
		return SearchHistoryDao.getInstance().clear(context);
	}
}
