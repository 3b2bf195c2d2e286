/*
 * Keeps the time of the last race event update as epoch milliseconds in a private
 * SharedPreferences file, shared through one lazily made instance.
 */
package com.garrofen.runnersplaza.persistence.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class RaceEventPreference
{
	private static final String TAG = "RaceEventPreference";
	private final String FILE_NAME = "sharedPreferences_race_event";
	private SharedPreferences sharedPreferences;
	private static RaceEventPreference instance;
	private final String KEY_LAST_UPDATE_RACE_EVENT_TIME = "keyLastUpdateRaceEventTime";

	public static RaceEventPreference getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new RaceEventPreference(context);
		}
		return instance;
	}

	private RaceEventPreference(Context context)
	{
		if (sharedPreferences == null)
		{
			sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
	}

	public Date getLastUpdateRaceEventTime()
	{
		// A missing key reads as 0, so before the first save this returns Date(0), the epoch,
		// which is earlier than any real update time.
		long lastTime = sharedPreferences.getLong(KEY_LAST_UPDATE_RACE_EVENT_TIME, 0);
		return new Date(lastTime);
	}

	public void setLastUpdateRaceEventTime(Date date)
	{
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(KEY_LAST_UPDATE_RACE_EVENT_TIME, date.getTime());
		// apply writes to disk in the background without reporting failure; date must be non-null,
		// since getTime is called on it.
		editor.apply();
	}

}
