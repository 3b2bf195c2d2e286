/*
 * Gives read-only access to the general settings stored in a private SharedPreferences file, with
 * the keys looked up once from string resources when the single instance is created. Each getter
 * returns null when its setting has never been saved.
 */
package com.garrofen.runnersplaza.persistence.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrofen.runnersplaza.R;

public class GeneralSettingPreference
{
	private static final String TAG = "GeneralSettingPreference";
	private final String FILE_NAME = "GENERAL_SETIING";
	private SharedPreferences sharedPreferences;
	private static GeneralSettingPreference instance;

	private String entryPageKey;
	private String languageKey;
	private String themeKey;

	public static GeneralSettingPreference getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GeneralSettingPreference(context);
		}
		return instance;
	}

	/**
	 * sharedPreferences is null in every new object, so this block runs on each construction;
	 * getInstance keeps construction to one.
	 */
	private GeneralSettingPreference(Context context)
	{
		if (sharedPreferences == null)
		{
			sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

			entryPageKey = context.getString(R.string.preference_key_entry_page);
			languageKey = context.getString(R.string.preference_key_language);
			themeKey = context.getString(R.string.preference_key_theme);
		}
	}

	public String getEntryPage()
	{
		return sharedPreferences.getString(entryPageKey, null);
	}

	public String getLanguage()
	{
		return sharedPreferences.getString(languageKey, null);
	}

	public String getTheme()
	{
		return sharedPreferences.getString(themeKey, null);
	}

}
