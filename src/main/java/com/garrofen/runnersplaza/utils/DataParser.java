/*
 * Turns a JSON array of race-event records into create or update calls on RaceEventManager, then
 * prunes old events. A call first fetches the stored event IDs. For each object with a non-empty
 * ID it reads the string fields and parses the date fields. It updates the event when the ID is
 * already stored and creates it otherwise. After a non-empty array it deletes old non-favorite
 * events, and on every exit it clears the manager's cache. The single lazily created instance and
 * the synchronized method keep overlapping calls from interleaving their writes.
 */
package com.garrofen.runnersplaza.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garrofen.runnersplaza.manager.RaceEventManager;
import com.garrofen.runnersplaza.model.RaceEvent;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataParser {

    private static DataParser instance;
    private final String TAG = "DataParser";

    private DataParser() {

    }

    /**
     * The instance is created on the first call and the same object is returned afterwards.
     */
    public static DataParser getInstance() {
        if (instance == null) {
            instance = new DataParser();
        }
        return instance;
    }

    /**
     * An empty or null response returns at once, but the finally block still clears the manager
     * cache.
     */
    public synchronized void parseRaceEvent(Context context, String response) {
        try {
            Log.i(TAG, "parseRaceEvent start...");
            if (TextUtils.isEmpty(response)) {
                return;
            }
            // Each ID that is matched and updated is removed from this list, so if the same ID
            // appears again later in the same array, it goes through createRaceEvent.
            List<String> raceEventIds = RaceEventManager.getInstance().getRaceEventIds(context);
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        // The isNull check turns a missing key or a JSON null into a Java null;
                        // optString alone would give the text "null" for a JSON null.
                        String id = jsonObject.isNull("流水號") ? null : jsonObject.optString("流水號");
                        String name = jsonObject.isNull("名稱") ? null : jsonObject.optString("名稱");
                        String englishName = jsonObject.isNull("英文名稱") ? null : jsonObject.optString("英文名稱");
                        String date = jsonObject.isNull("日期") ? null : jsonObject.optString("日期");
                        String place = jsonObject.isNull("地點") ? null : jsonObject.optString("地點");
                        String englishPlace = jsonObject.isNull("英文地點") ? null : jsonObject.optString("英文地點");
                        String distance = jsonObject.isNull("里程") ? null : jsonObject.optString("里程");
                        String level = jsonObject.isNull("比賽等級") ? null : jsonObject.optString("比賽等級");
                        String area = jsonObject.isNull("比賽區域") ? null : jsonObject.optString("比賽區域");
                        String expense = jsonObject.isNull("費用") ? null : jsonObject.optString("費用");
                        String endDate = jsonObject.isNull("截止日期") ? null : jsonObject.optString("截止日期");
                        String url = jsonObject.isNull("URL") ? null : jsonObject.optString("URL");
                        String createDate = jsonObject.isNull("資料登錄日期") ? null : jsonObject.optString("資料登錄日期");
                        String modifyDate = jsonObject.isNull("資料修改日期") ? null : jsonObject.optString("資料修改日期");
                        String organizer = jsonObject.isNull("主辦單位") ? null : jsonObject.optString("主辦單位");
                        String englishOrganizer = jsonObject.isNull("英文主辦單位") ? null : jsonObject.optString("英文主辦單位");
                        // The three flags fall back to false when the key is missing or its value
                        // can't be read as a boolean.
                        boolean aims = jsonObject.optBoolean("AIMS", false);
                        boolean iaaf = jsonObject.optBoolean("IAAF", false);
                        boolean lawful = jsonObject.optBoolean("合法丈量", false);
                        String quotas = jsonObject.isNull("限額") ? null : jsonObject.optString("限額");
                        String registrationBegin = jsonObject.isNull("報名開始日期") ? null : jsonObject.optString("報名開始日期");
                        // Records without an ID are skipped entirely.
                        if (!TextUtils.isEmpty(id)) {
                            // DateUtil.parse expects yyyy-MM-dd'T'HH:mm:ss. A date in another form
                            // throws ParseException, which ends the loop at the catch below.
                            // Records already handled stay written, while later records and the
                            // cleanup are skipped.
                            Date raceDate = TextUtils.isEmpty(date) ? null : DateUtil.parse(date);
                            Date registrationBeginDate = TextUtils.isEmpty(registrationBegin) ? null : DateUtil.parse(registrationBegin);
                            Date registrationEndDate = TextUtils.isEmpty(endDate) ? null : DateUtil.parse(endDate);
                            Date dataRegistrationDate = TextUtils.isEmpty(createDate) ? null : DateUtil.parse(createDate);
                            Date dataModifyDate = TextUtils.isEmpty(modifyDate) ? null : DateUtil.parse(modifyDate);
                            if (raceEventIds.contains(id)) {
                                RaceEvent raceEvent = RaceEventManager.getInstance().getRaceEventById(context, id);
                                RaceEventManager.getInstance().updateRaceEvent(context, raceEvent, name, url, organizer,
                                        place, level, raceDate, registrationBeginDate, registrationEndDate, expense, distance,
                                        quotas, area, lawful, aims, iaaf, englishOrganizer, englishName, englishPlace,
                                        dataRegistrationDate, dataModifyDate);
                                raceEventIds.remove(id);
                            } else {
                                RaceEventManager.getInstance().createRaceEvent(context, id, name, url, organizer, place,
                                        level, raceDate, registrationBeginDate, registrationEndDate, expense, distance,
                                        quotas, area, lawful, aims, iaaf, englishOrganizer, englishName, englishPlace,
                                        dataRegistrationDate, dataModifyDate, false);
                            }
                        }
                    }
                }
                // Cleanup runs only when the array is non-empty. It deletes non-favorite events
                // dated 3 days ago or earlier.
                RaceEventManager.getInstance().deleteRaceEventByNotFavoriteAndPreviousDays(context, 3);
            }
        } catch (Exception e) {
            // Bad JSON, date failures and manager errors all end here, logged and swallowed, so
            // the caller gets no signal of failure.
            Log.e(TAG, e.toString(), e);
        } finally {
            RaceEventManager.getInstance().clearCache();
            Log.i(TAG, "parseRaceEvent end...");
        }
    }
}
