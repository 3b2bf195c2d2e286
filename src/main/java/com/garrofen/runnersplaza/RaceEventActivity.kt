/*
 * Applies the saved night mode and language before inflating its layout, then wires a search
 * button that starts SearchFragment and a bottom navigation whose listener calls popupAllFragment
 * before starting the list class paired with the chosen item. On a fresh start the saved entry
 * page picks the first selected item, and selecting it runs that same listener. The public show,
 * hide and reset methods read lateinit views, so they work only after onCreate has run.
 */
package com.garrofen.runnersplaza

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.garrofen.runnersplaza.fragment.FavoriteListFragment
import com.garrofen.runnersplaza.fragment.OpeningListFragment
import com.garrofen.runnersplaza.fragment.RaceEventListFragment
import com.garrofen.runnersplaza.fragment.SearchFragment
import com.garrofen.runnersplaza.fragment.ToBeEndListFragment
import com.garrofen.runnersplaza.fragment.ToBeOpenListFragment
import com.garrofen.runnersplaza.persistence.preference.GeneralSettingPreference
import com.garrofen.runnersplaza.utils.AndroidUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Locale

/**
 * The launcher: a toolbar, the screens in contentLayout, a search button and a bottom navigation
 * over the five lists. The saved theme, language and entry page are applied at start.
 */
class RaceEventActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "RaceEventActivity"
    }

    private lateinit var searchButton: View
    private lateinit var bottomNavigationView: BottomNavigationView

    /** Bottom navigation item and list for each entryPageValue, in that array's order. */
    private val pages = listOf(
        R.id.navigation_current to RaceEventListFragment::class.java,
        R.id.navigation_opening to OpeningListFragment::class.java,
        R.id.navigation_to_be_open to ToBeOpenListFragment::class.java,
        R.id.navigation_to_be_end to ToBeEndListFragment::class.java,
        R.id.navigation_favorite to FavoriteListFragment::class.java
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
        val setting = GeneralSettingPreference.getInstance(this)
        // Set before super.onCreate so the delegate creates this activity in the saved mode. The
        // stored string must parse as an Int or toInt throws, and a null theme keeps the current
        // mode.
        setting.theme?.let { AppCompatDelegate.setDefaultNightMode(it.toInt()) }
        super.onCreate(savedInstanceState)
        // A null language leaves the device locale alone. Otherwise the default locale and this
        // activity's resources both switch before setContentView, so the layout is inflated in the
        // chosen language.
        setting.language?.let {
            val locale = Locale.forLanguageTag(it)
            Locale.setDefault(locale)
            val configuration = resources.configuration
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        setContentView(R.layout.activity_race_event)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        searchButton = findViewById(R.id.searchButton)
        searchButton.setOnClickListener {
            AndroidUtil.startFragment(supportFragmentManager, SearchFragment::class.java, null, true)
        }

        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        bottomNavigationView.setOnItemSelectedListener { item ->
            AndroidUtil.popupAllFragment(supportFragmentManager)
            // first throws NoSuchElementException for an item id missing from pages; returning
            // true below marks the item as selected.
            val page: Class<out Fragment> = pages.first { it.first == item.itemId }.second
            AndroidUtil.startFragment(supportFragmentManager, page, null, false)
            true
        }

        if (savedInstanceState == null) {
            val entryPageValues = resources.getStringArray(R.array.entryPageValue)
            // indexOf gives -1 when entryPage is null or unknown, and coerceAtLeast turns that
            // into 0, the current-events list; a match at position 2 selects
            // navigation_to_be_open.
            val index = entryPageValues.indexOf(setting.entryPage).coerceAtLeast(0)
            bottomNavigationView.selectedItemId = pages[index].first
        }
    }

    fun showBottomNavigationView() {
        bottomNavigationView.visibility = View.VISIBLE
    }

    fun hideBottomNavigationView() {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        bottomNavigationView.visibility = View.GONE
    }

    fun showSearchButton() {
        searchButton.visibility = View.VISIBLE
    }

    fun hideSearchButton() {
        searchButton.visibility = View.GONE
    }

    /**
     * Gives a sub-screen the toolbar's default up icon back.
     */
    fun resetToolbar() {
        supportActionBar?.setHomeAsUpIndicator(null)
    }
}
