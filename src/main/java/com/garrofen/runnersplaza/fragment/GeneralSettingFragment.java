/*
 * Settings screen built from a preference XML resource and stored in its own private shared
 * preferences file. onAttach keeps the host activity, which the listeners use for dialogs,
 * analytics and restarts. onCreatePreferences binds the file and wires the click-only entries:
 * clearing search history, the about dialog, the website and the open-source licenses.
 * onViewCreated colors the action and status bars, then syncs the entry page, language, theme and
 * version entries and attaches their listeners. Change listeners update the summary and value and
 * report the chosen key to analytics; language also restarts the app and theme switches night mode
 * at once.
 */
package com.garrofen.runnersplaza.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.garrofen.runnersplaza.R;
import com.garrofen.runnersplaza.fragment.dialog.AboutUsDialogFragment;
import com.garrofen.runnersplaza.manager.SearchHistoryManager;
import com.garrofen.runnersplaza.utils.AndroidUtil;
import com.garrofen.runnersplaza.utils.GaAnalyticsUtil;

import de.psdev.licensesdialog.LicensesDialog;

public class GeneralSettingFragment extends PreferenceFragmentCompat {

    /**
     * Name of the shared preferences file the preference manager reads and writes. Changing it
     * points the screen at a different file, so values saved under the old name would no longer be
     * shown.
     */
    public static final String SHARED_PREFS_NAME = "GENERAL_SETIING";

    private static final String TAG = "GeneralSettingFragment";

    /**
     * Set in onAttach from the host context, which must be an AppCompatActivity. Listeners and
     * loaders read it, so they rely on the fragment being attached.
     */
    private AppCompatActivity activity;

    /**
     * Shows the display entry for the chosen value as summary: findIndexOfValue maps the new value
     * back to its position, and the same position indexes getEntries. For example, a value at
     * position 1 of the entry values shows entry 1.
     */
    Preference.OnPreferenceChangeListener entryPageOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Log.i(TAG, "entryPageOnPreferenceChangeListener = " + preference + ", " + newValue);
            ListPreference listPreference = (ListPreference) preference;
            String key = (String) newValue;

            CharSequence[] entryKeys = listPreference.getEntries();
            int index = listPreference.findIndexOfValue(key);
            CharSequence entryValue = entryKeys[index];
            listPreference.setSummary(entryValue);
            listPreference.setValue(key);

            // The raw value, not the display text, is what analytics receives.
            GaAnalyticsUtil.sendSettingEvent(activity, key);
            // Returning true lets the preference framework accept the change as well; the explicit
            // setValue above has already stored it.
            return true;
        }
    };

    Preference.OnPreferenceChangeListener languageOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Log.i(TAG, "languageOnPreferenceChangeListener = " + preference + ", " + newValue);
            ListPreference listPreference = (ListPreference) preference;
            String lastKey = listPreference.getValue();
            // Picking the language already in effect returns early, which skips the app restart
            // below.
            if (lastKey != null && lastKey.equals(newValue)) {
                return true;
            }
            String key = (String) newValue;

            CharSequence[] entryKeys = listPreference.getEntries();
            int index = listPreference.findIndexOfValue(key);
            CharSequence entryValue = entryKeys[index];
            listPreference.setSummary(entryValue);
            listPreference.setValue(key);

            GaAnalyticsUtil.sendSettingEvent(activity, key);
            try {
                PackageManager packageManager = activity.getBaseContext().getPackageManager();
                // getLaunchIntentForPackage returns the app's launcher intent, or null if there is
                // none, in which case nothing is started.
                Intent intent = packageManager.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
            }
            // Finishing the host activity runs even when the restart failed or was skipped, so the
            // settings screen always closes after a language change.
            activity.finish();
            return true;
        }
    };

    Preference.OnPreferenceChangeListener themeOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Log.i(TAG, "themeOnPreferenceChangeListener = " + preference + ", " + newValue);
            ListPreference listPreference = (ListPreference) preference;
            String key = (String) newValue;
            CharSequence[] entryKeys = listPreference.getEntries();
            int index = listPreference.findIndexOfValue(key);
            CharSequence entryValue = entryKeys[index];
            listPreference.setSummary(entryValue);
            listPreference.setValue(key);
            // Theme values must be integer strings holding AppCompatDelegate night mode constants.
            // A non-numeric value throws NumberFormatException here, before the mode is applied.
            int mode = Integer.parseInt(key);
            // setDefaultNightMode sets the night mode for the whole app rather than for this
            // activity alone.
            AppCompatDelegate.setDefaultNightMode(mode);
            GaAnalyticsUtil.sendSettingEvent(activity, key);
            return true;
        }
    };

    Preference.OnPreferenceClickListener clearSearchHistoryPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Log.i(TAG, "clearSearchHistoryPreferenceClickListener = " + preference);

            // History is cleared only from the positive button; cancel passes a null listener, so
            // the dialog just closes.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.clear_search_history_title);
            builder.setMessage(R.string.clear_search_history_confirm);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SearchHistoryManager.getInstance().clearData(activity);
                    Toast.makeText(activity, getString(R.string.clear_completed), Toast.LENGTH_SHORT).show();
                    GaAnalyticsUtil.sendSettingEvent(activity, "clearSearchHistory");
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
            return true;
        }
    };

    Preference.OnPreferenceClickListener aboutUsPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Log.i(TAG, "aboutUsPreferenceClickListener = " + preference);
            DialogFragment dialogFragment = new AboutUsDialogFragment();
            // The dialog is shown through the parent fragment manager, tagged with the dialog
            // class name.
            dialogFragment.show(getParentFragmentManager(), AboutUsDialogFragment.class.getName());
            GaAnalyticsUtil.sendSettingEvent(activity, "about");
            return true;
        }
    };

    Preference.OnPreferenceClickListener goToWebsitePreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Log.i(TAG, "goToWebsitePreferenceClickListener = " + preference);

            final String url = getString(R.string.official_website);
            AndroidUtil.openWebPage(activity, url);
            GaAnalyticsUtil.sendSettingEvent(activity, "goToWebsite");
            return true;
        }
    };

    Preference.OnPreferenceClickListener openSourcePreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Log.i(TAG, "openSourcePreferenceClickListener = " + preference);

            // setIncludeOwnLicense adds the licenses dialog library's own notice to the notices
            // read from the raw license resource.
            LicensesDialog licensesDialog = new LicensesDialog.Builder(activity)
                    .setNotices(R.raw.license)
                    .setIncludeOwnLicense(true)
                    .build();
            licensesDialog.show();
            GaAnalyticsUtil.sendSettingEvent(activity, "openSource");
            return true;
        }
    };

    Preference.OnPreferenceClickListener versionPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Returning true marks the click as handled though nothing else happens; the listener
            // is attached in loadVersion.
            Log.i(TAG, "versionPreferenceClickListener = " + preference);
            return true;
        }
    };

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        Log.i(TAG, "onCreatePreferences");
        // The file name and mode are set before setPreferencesFromResource so the inflated
        // preferences read and save their values in that private file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        setPreferencesFromResource(R.xml.fragment_general_setting, rootKey);
        // 初始化
        Preference clearSearchHistoryPreference = findPreference(getString(R.string.clear_search_history_title));
        if (clearSearchHistoryPreference != null) {
            clearSearchHistoryPreference.setOnPreferenceClickListener(clearSearchHistoryPreferenceClickListener);
        }
        Preference aboutUsPreference = findPreference(getResources().getString(R.string.about_us));
        if (aboutUsPreference != null) {
            aboutUsPreference.setOnPreferenceClickListener(aboutUsPreferenceClickListener);
        }
        Preference goToWebsitePreference = findPreference(getString(R.string.go_to_website));
        if (goToWebsitePreference != null) {
            goToWebsitePreference.setOnPreferenceClickListener(goToWebsitePreferenceClickListener);
        }
        Preference openSourcePreference = findPreference(getResources().getString(R.string.open_source_license));
        if (openSourcePreference != null) {
            openSourcePreference.setOnPreferenceClickListener(openSourcePreferenceClickListener);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // updateTitle
        ActionBar actionBar = activity.getSupportActionBar();
        int color = ContextCompat.getColor(activity, R.color.colorPrimary);
        if (actionBar != null) {
            actionBar.setTitle(R.string.setting);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));  // Toolbar的颜色为主题色
        }
        // 设置状态栏的颜色为主题色的深色
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

        // 初始化
        loadEntryPage();
        loadLanguage();
        loadTheme();
        loadVersion();
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Log.i(TAG, "onAttach");
        super.onAttach(context);
        this.activity = (AppCompatActivity) context;
    }

    private void loadVersion() {
        // Stays an empty string if the package lookup fails, so the version entry then shows an
        // empty summary.
        String versionName = "";
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e.fillInStackTrace());
        }

        Preference versionPreference = findPreference(getString(R.string.version));
        if (versionPreference != null) {
            versionPreference.setSummary(versionName);
            versionPreference.setOnPreferenceClickListener(versionPreferenceClickListener);
        }
    }

    private void loadEntryPage() {
        ListPreference entryPagePreference = findPreference(getString(R.string.preference_key_entry_page));
        if (entryPagePreference != null) {
            String entryValue = entryPagePreference.getValue();
            // findIndexOfValue gives -1 when the stored value is null or not among the entry
            // values; the fallback then picks position 0, the first entry.
            int index = entryPagePreference.findIndexOfValue(entryValue);
            index = index == -1 ? 0 : index;

            // entryPageKey supplies the summary text and entryPageValue the stored value, both
            // read at the same index, so the two arrays must line up. The summary here comes from
            // these resources, while the change listener reads getEntries.
            String[] entryKeys = getResources().getStringArray(R.array.entryPageKey);
            String[] entryValues = getResources().getStringArray(R.array.entryPageValue);

            entryPagePreference.setDefaultValue(entryKeys[index]);
            entryPagePreference.setSummary(entryKeys[index]);
            // Writing the resolved value back saves it, so a missing or unknown stored value is
            // replaced by the first entry's value.
            entryPagePreference.setValue(entryValues[index]);
            entryPagePreference.setOnPreferenceChangeListener(entryPageOnPreferenceChangeListener);
        }

    }

    private void loadLanguage() {
        ListPreference languagePreference = findPreference(getString(R.string.preference_key_language));
        if (languagePreference != null) {
            String entryValue = languagePreference.getValue();
            // Same fallback as the entry page: an unknown or missing language value resolves to
            // position 0.
            int index = languagePreference.findIndexOfValue(entryValue);
            index = index == -1 ? 0 : index;

            // languageKey and languageValue must be parallel arrays, since one index reads both.
            String[] entryKeys = getResources().getStringArray(R.array.languageKey);
            String[] entryValues = getResources().getStringArray(R.array.languageValue);

            languagePreference.setDefaultValue(entryKeys[index]);
            languagePreference.setSummary(entryKeys[index]);
            languagePreference.setValue(entryValues[index]);
            languagePreference.setOnPreferenceChangeListener(languageOnPreferenceChangeListener);
        }
    }

    private void loadTheme() {
        final ListPreference themePreference = findPreference(getString(R.string.preference_key_theme));
        if (themePreference != null) {
            String entryValue = themePreference.getValue();
            int index = themePreference.findIndexOfValue(entryValue);
            // Example: if the stored theme value sits at position 2 of themeValue, the summary
            // shows themeKey[2] and the value is rewritten unchanged; if it is missing, position 0
            // is used.
            index = index == -1 ? 0 : index;

            String[] entryKeys = getResources().getStringArray(R.array.themeKey);
            String[] entryValues = getResources().getStringArray(R.array.themeValue);

            themePreference.setDefaultValue(entryKeys[index]);
            themePreference.setSummary(entryKeys[index]);
            themePreference.setValue(entryValues[index]);
            // Attached last, so the value written just above does not switch night mode.
            themePreference.setOnPreferenceChangeListener(themeOnPreferenceChangeListener);
        }
    }
}
