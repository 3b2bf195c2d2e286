/*
 * Covers the settings screen as reached from the list's setting menu item. Each test starts
 * GeneralSettingActivity from the intent the list activity fired. It changes a preference through
 * its list dialog and checks both the immediate effect and what a restart picks up from storage.
 * The entry page, language and theme tests end with restart(). The last test covers the
 * clear-history confirmation, the about dialog, the website link, the licence web page and the
 * version summary. Tests that need no event data call pointAtClosedPort instead of serving a
 * listing.
 */
package com.garrofen.runnersplaza.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import com.garrofen.runnersplaza.AppTest
import com.garrofen.runnersplaza.R
import com.garrofen.runnersplaza.RaceEventActivity
import com.garrofen.runnersplaza.ServiceStub
import com.garrofen.runnersplaza.event
import com.garrofen.runnersplaza.listedNames
import com.garrofen.runnersplaza.listing
import com.garrofen.runnersplaza.manager.SearchHistoryManager
import com.garrofen.runnersplaza.persistence.preference.GeneralSettingPreference
import com.garrofen.runnersplaza.resetApp
import com.garrofen.runnersplaza.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    /**
     * Only the second event sets "比賽區域", and the area filter later keeps it alone.
     */
    private val events = listing(event(1, "北區路跑", 10), event(2, "南區路跑", 12, "比賽區域" to "南"))

    /** Opens the settings from the list's settings item, as the user does. */
    private fun openSettings(activity: RaceEventActivity): GeneralSettingActivity {
        shadowOf(activity).clickMenuItem(R.id.action_setting)
        // The settings screen is started from the captured intent, so it runs as its own activity
        // instance.
        return start(GeneralSettingActivity::class.java, shadowOf(activity).nextStartedActivity)
    }

    private fun GeneralSettingActivity.preference(key: Int): Preference {
        // The lookup uses the string resource as the key; !! fails the test if the fragment has no
        // preference with that key.
        val fragment = supportFragmentManager.findFragmentById(R.id.contentLayout) as GeneralSettingFragment
        return fragment.findPreference(getString(key))!!
    }

    /** Taps the list preference and then its entry [index] in the dialog. */
    private fun GeneralSettingActivity.choose(key: Int, index: Int) {
        preference(key).performClick()
        waitUntil { true }
        // androidx.preference shows its preference dialogs under this fragment tag; the entry is
        // then picked by its zero-based position.
        val dialog = supportFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") as DialogFragment
        (dialog.dialog as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, index, 0)
        waitUntil { true }
    }

    /** A new start of the app, with what it keeps on disk. */
    private fun restart(): RaceEventActivity {
        // After resetApp only what was written to storage carries over into the new launch.
        resetApp()
        return launch()
    }

    @Test
    fun entryPageIsStoredAndOpensAtTheNextStart() = ServiceStub(events).use {
        val settings = openSettings(launch().apply { listedNames() })
        // Entry 3 is the to-be-ended list, and the preference summary shows its title right away.
        settings.choose(R.string.preference_key_entry_page, 3)
        assertEquals(settings.getString(R.string.to_be_end_event_title), settings.preference(R.string.preference_key_entry_page).summary)

        val activity = restart()
        activity.listedNames()
        assertEquals(settings.getString(R.string.to_be_end_event_title), activity.supportActionBar?.title)
        // The next start opens straight into ToBeEndListFragment, with the matching action bar
        // title.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.contentLayout) is ToBeEndListFragment)
    }

    @Test
    fun languageRelaunchesTheAppAndTheNextStartUsesIt() = ServiceStub(events).use {
        val settings = openSettings(launch().apply { listedNames() })
        settings.choose(R.string.preference_key_language, 1)
        assertEquals("English", settings.preference(R.string.preference_key_language).summary)
        // Choosing English relaunches RaceEventActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes
        // the settings screen.
        val relaunch = shadowOf(settings).nextStartedActivity
        assertEquals(RaceEventActivity::class.java.name, relaunch.component?.className)
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(settings.isFinishing)
        // After restart, each served name is listed with an " EN" suffix.
        assertEquals(listOf("北區路跑 EN", "南區路跑 EN"), restart().listedNames())

        val again = openSettings(launch().apply { listedNames() })
        again.choose(R.string.preference_key_language, 1)
        // Choosing the language that is already set starts no activity.
        assertNull(shadowOf(again).nextStartedActivity)
        // Entry 0 switches back; this switch's relaunch is not checked, and the next restart must
        // show Chinese again.
        again.choose(R.string.preference_key_language, 0)

        val chinese = restart()
        assertEquals(listOf("北區路跑", "南區路跑"), chinese.listedNames())
        // The literal "近期賽事" is compared, so the check holds only when the Chinese resources are
        // in use.
        assertEquals("近期賽事", chinese.supportActionBar?.title)
        shadowOf(chinese).clickMenuItem(R.id.action_area)
        // Area item 3 leaves only the event whose area is "南", and the toolbar's area item then
        // reads "南區".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        assertEquals(listOf("南區路跑"), chinese.listedNames())
        assertEquals("南區", chinese.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.action_area).title)
    }

    @Test
    fun themeSetsTheNightModeNowAndAtTheNextStart() {
        ServiceStub.pointAtClosedPort()
        val settings = openSettings(launch())
        settings.choose(R.string.preference_key_theme, 2)
        // The theme is stored as the string "2", and choosing it sets the default night mode to
        // MODE_NIGHT_YES at once.
        assertEquals("2", GeneralSettingPreference.getInstance(context).theme)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        restart()
        // The night mode must still be MODE_NIGHT_YES after a restart.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun clearHistoryAboutUsWebsiteLicencesAndVersion() {
        ServiceStub.pointAtClosedPort()
        val settings = openSettings(launch())
        SearchHistoryManager.getInstance().createOrUpdateSearchHistory(context, "marathon")
        val clear = settings.preference(R.string.clear_search_history_title)
        clear.performClick()
        // The negative button leaves the history untouched; only the positive button clears it and
        // shows the clear_completed toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { true }
        assertEquals(listOf("marathon"), SearchHistoryManager.getInstance().getHistoryTexts(context))
        clear.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        assertEquals(listOf<String>(), SearchHistoryManager.getInstance().getHistoryTexts(context))
        assertEquals(settings.getString(R.string.clear_completed), ShadowToast.getTextOfLatestToast())

        settings.preference(R.string.about_us).performClick()
        waitUntil { true }
        val about = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(settings.getString(R.string.about_us_desc), shadowOf(about).message)
        // Back does not close the about dialog; only its negative button does.
        about.onBackPressed()
        assertTrue(about.isShowing)
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { true }
        assertFalse(about.isShowing)

        settings.preference(R.string.go_to_website).performClick()
        // The website item starts an activity whose data is the official_website string.
        assertEquals(settings.getString(R.string.official_website), shadowOf(settings).nextStartedActivity.dataString)

        settings.preference(R.string.open_source_license).performClick()
        val licences = ShadowDialog.getLatestDialog()
        assertTrue(licences.isShowing)
        // The licence page is loaded into the dialog's WebView with loadDataWithBaseURL, so its
        // HTML is read from the shadow.
        val page = shadowOf(findWebView(licences.window!!.decorView)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("Floating Search View"))

        // The version summary must read exactly "1.0".
        assertEquals("1.0", settings.preference(R.string.version).summary)
    }

    private fun findWebView(view: View): WebView =
        view as? WebView ?: (0 until (view as android.view.ViewGroup).childCount).firstNotNullOf {
            runCatching { findWebView(view.getChildAt(it)) }.getOrNull()
        }
}
