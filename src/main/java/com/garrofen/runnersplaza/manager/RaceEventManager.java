/*
 * Lazily created singleton between callers and RaceEventDao. It keeps two shared caches: a map
 * from id to event, and a list holding the result of the first current-events query.
 * getCurrentEventsByMonthAndAreaAndLevel fills both once; later calls return the cached list
 * without consulting their arguments until clearEventListCache or clearCache empties it.
 * getRaceEventById reads the map before the DAO, and updateIsFavoriteById writes through the DAO
 * and then refreshes both caches. The other queries, and create, update and delete, go straight to
 * the DAO and leave the caches untouched.
 */
package com.garrofen.runnersplaza.manager;

import android.content.Context;
import android.util.Log;

import com.garrofen.runnersplaza.dao.RaceEventDao;
import com.garrofen.runnersplaza.model.AreaType;
import com.garrofen.runnersplaza.model.RaceEvent;
import com.garrofen.runnersplaza.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RaceEventManager {
	private final String TAG = "RaceEventManager";

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static RaceEventManager instance;

	/**
	 * Filled only by getCurrentEventsByMonthAndAreaAndLevel and read by getRaceEventById and
	 * updateIsFavoriteById.
	 */
	private final ConcurrentHashMap<String, RaceEvent> raceEventCache;
	/**
	 * Guarded by synchronizing on itself. An empty list means nothing is loaded yet.
	 */
	private final List<RaceEvent> raceEventCacheList;

	private RaceEventManager() {
		this.raceEventCacheList = new ArrayList<>();
		this.raceEventCache = new ConcurrentHashMap<>();
	}

	public static RaceEventManager getInstance() {
		if (instance == null) {
			instance = new RaceEventManager();
		}

		return instance;
	}

	public RaceEvent getRaceEventById(Context context, String id) {
		Log.i(TAG, "getRaceEventById "+id);
		// On a miss, the DAO result is returned without being stored in the map.
		if (raceEventCache.containsKey(id)) {
			return raceEventCache.get(id);
		}

		return RaceEventDao.getInstance().getRaceEventById(context, id);
	}

	public List<RaceEvent> getCurrentEventsByMonthAndAreaAndLevel(Context context, int applyMonth, AreaType area, int level) {
		Log.i(TAG, "getCurrentEventsByMonthAndAreaAndLevel month "+applyMonth+" area "+area+" level "+level);
		// For AreaType.ALL this value is null, so the DAO receives a null area.
		String areaValue = area.getValue();

		synchronized (raceEventCacheList) {
			// Empty doubles as "not loaded". If the DAO returns no rows, the list stays empty and
			// the next call queries the DAO again.
			if (raceEventCacheList.isEmpty()) {
				List<RaceEvent> list = RaceEventDao.getInstance().getCurrentEventsByMonthAndAreaAndLevel(context,
						applyMonth, areaValue, level);
				for (RaceEvent raceEvent : list) {
					// An id already in the map keeps its existing object. For example, after
					// clearEventListCache alone, a reload puts new objects in the list while the
					// map keeps the old ones for the same ids.
					if (!raceEventCache.containsKey(raceEvent.getId())) {
						raceEventCache.put(raceEvent.getId(), raceEvent);
					}
				}

				raceEventCacheList.addAll(list);
			}

			// Callers get a new list, so adding or removing entries does not touch the cache, but
			// the RaceEvent objects inside are shared with it.
			return new ArrayList<>(raceEventCacheList);
		}
	}

	public List<RaceEvent> getFavoriteRaceEventsByMonthAndAreaAndLevel(Context context, int favoriteMonth, AreaType area, int level) {
		Log.i(TAG, "getFavoriteRaceEventsByAreaAndLevel month " + favoriteMonth + " area " + area + " level " + level);
		String areaValue = area.getValue();
		// Favorite results are not cached, so each call reflects the current database state.
		return RaceEventDao.getInstance().getFavoriteEventsByMonthAndAreaAndLevel(context, favoriteMonth,
				areaValue, level);
	}

	public List<RaceEvent> getOpeningEventsByMonthAndAreaAndLevel(Context context, int applyMonth, AreaType area, int level) {
		Log.i(TAG, "getOpeningEventsByMonthAndAreaAndLevel month "+applyMonth+" area "+area+" level "+level);
		String areaValue = area.getValue();
		return RaceEventDao.getInstance().getOpeningEventsByMonthAndAreaAndLevel(context,
				applyMonth, areaValue, level);
	}

	public List<RaceEvent> getToBeOpenRaceEventsByMonthAndAreaAndLevel(Context context, int applyMonth, AreaType area, int level) {
		Log.i(TAG, "getToBeOpenRaceEventsByMonthAndAreaAndLevel month " + applyMonth + " area " + area + " level " + level);
		String areaValue = area.getValue();
		return RaceEventDao.getInstance().getToBeOpenEventsByMonthAndAreaAndLevel(context,
				applyMonth, areaValue, level);
	}

	public List<RaceEvent> getToBeEndRaceEventsByMonthAndAreaAndLevel(Context context, int applyMonth, AreaType area, int level) {
		Log.i(TAG, "getToBeEndRaceEventsByMonthAndAreaAndLevel month " + applyMonth + " area " + area + " level " + level);
		String areaValue = area.getValue();
		return RaceEventDao.getInstance().getToBeEndEventsByMonthAndAreaAndLevel(context,
				applyMonth, areaValue, level);
	}

	public List<RaceEvent> getRaceEventsByKeyword(Context context, String keyword) {
		Log.i(TAG, "getRaceEventsByKeyWord "+keyword);
		return RaceEventDao.getInstance().getRaceEventsByKeyword(context, keyword);
	}

	public List<String> getRaceEventIds(Context context) {
		Log.i(TAG, "getCurrentYearRaceEventIds");

		return RaceEventDao.getInstance().getRaceEventIds(context);
	}

	public int getRaceEventsCount(Context context) {
		Log.i(TAG, "getRaceEventsCount");
		return RaceEventDao.getInstance().getRaceEventsCount(context);
	}

	public RaceEvent createRaceEvent(Context context, String id, String name, String url, String organizer, String location,
									 String level, Date dateTime, Date applyStartDate, Date applyEndDate, String fee, String distance,
									 String quota, String area, boolean isLegalMeasure, boolean isAIMS, boolean isIAAF, String engOrganizer,
									 String engName, String engLocation, Date createDate, Date updateDate, boolean isFavorite) {
		Log.i(TAG, "createRaceEvent "+id+" name "+name);
		RaceEvent raceEvent = new RaceEvent(id, name, url, organizer, location, level, dateTime, applyStartDate, applyEndDate,
				fee, distance, quota, area, isLegalMeasure, isAIMS, isIAAF, engOrganizer, engName, engLocation, createDate, updateDate,
				isFavorite);
		// The new event is not added to either cache.
		RaceEventDao.getInstance().createRaceEvent(context, raceEvent);
		return raceEvent;
	}

	public int updateRaceEvent(Context context, RaceEvent raceEvent, String name, String url, String organizer, String location,
							   String level, Date dateTime, Date applyStartDate, Date applyEndDate, String fee, String distance,
							   String quota, String area, boolean isLegalMeasure, boolean isAIMS, boolean isIAAF, String engOrganizer,
							   String engName, String engLocation, Date createDate, Date updateDate) {
		Log.i(TAG, "updateRaceEvent " + raceEvent);

		//skip the update when the update date is unchanged
		if (updateDate != null && updateDate.equals(raceEvent.getUpdateDate())) {
			// Returning 0 here leaves raceEvent untouched. A null updateDate never takes this
			// early exit.
			Log.i(TAG, raceEvent.getId() + " raceEvent no change");
			return 0;
		}

		// The object is mutated before the DAO write. If the cache holds this same object, the
		// cache already shows the new data, even if the write updates no rows.
		raceEvent.updateData(name, url, organizer, location, level, dateTime, applyStartDate, applyEndDate, fee, distance,
				quota, area, isLegalMeasure, isAIMS, isIAAF, engOrganizer, engName, engLocation, createDate, updateDate);
		return RaceEventDao.getInstance().updateRaceEvent(context, raceEvent);
	}

	public int updateIsFavoriteById(Context context, String id, boolean isFavorite) {
		Log.i(TAG, "updateIsFavoriteById " + id + " isFavorite " + isFavorite);
		// Checks the map first and falls back to the DAO.
		RaceEvent raceEvent = getRaceEventById(context, id);
		if (raceEvent == null) {
			Log.e(TAG, "raceEvent is null");
			return 0;
		}
		// The flag is set before the write and is not reverted if the DAO updates no rows.
		raceEvent.setFavorite(isFavorite);

		int updateRows = RaceEventDao.getInstance().updateIsFavoriteByRaceEvent(context, raceEvent);
		if (updateRows > 0) {
			//update cache
			raceEventCache.replace(id, raceEvent);
			synchronized (raceEventCacheList) {
				int index = raceEventCacheList.indexOf(raceEvent);
				if (index != -1) {
					raceEventCacheList.set(index, raceEvent);
				}
			}
		}
		return updateRows;
	}

	public int deleteRaceEventByNotFavoriteAndPreviousDays(Context context, int previousDay) {
		Log.i(TAG, "deleteRaceEventByNotFavoriteAndPreviousDays "+previousDay);
		// The cutoff reaches the DAO as a yyyy-MM-dd string that DateUtil builds from previousDay.
		// The deleted rows are not removed from the caches.
		String previousDisplayDays = DateUtil.getDisplayPreviousDaysDate("yyyy-MM-dd", previousDay);
		return RaceEventDao.getInstance().deleteRaceEventByNotFavoriteAndPreviousDays(context, previousDisplayDays);
	}

	/**
	 * Empties both caches, so the next current-events query reloads from the DAO and rebuilds the
	 * map.
	 */
	public void clearCache() {
		clearEventListCache();

		clearEventCache();
	}

	public void clearEventListCache() {
		synchronized (raceEventCacheList) {
			raceEventCacheList.clear();
		}
	}

	private void clearEventCache() {
		synchronized (raceEventCache) {
			raceEventCache.clear();
		}
	}
}
