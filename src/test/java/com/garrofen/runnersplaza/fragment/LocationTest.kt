/*
 * Drives the path from a listed race event to its location screen through the UI. It checks the
 * address passed to the location fragment, the action bar title, the dialog shown on entry and the
 * two menu actions. One event is served. Tapping its row opens the info pager, and the current
 * page's location button opens the location fragment. The navigation item must start the maps app
 * with the address URL-encoded into a geo query. A permission result that grants only coarse
 * location must add no toast, and the home action must return to the info pager.
 */
package com.garrofen.runnersplaza.fragment

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.viewpager2.widget.ViewPager2
import com.garrofen.runnersplaza.AppTest
import com.garrofen.runnersplaza.R
import com.garrofen.runnersplaza.ServiceStub
import com.garrofen.runnersplaza.event
import com.garrofen.runnersplaza.listedNames
import com.garrofen.runnersplaza.listing
import com.garrofen.runnersplaza.rows
import com.garrofen.runnersplaza.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class LocationTest : AppTest() {

    @Test
    fun locationButtonOpensTheMapScreenWithTheEventsAddress() = ServiceStub(listing(event(1, "河濱馬拉松", 10, "地點" to "臺北市 河濱公園"))).use {
        val activity = launch()
        activity.listedNames()
        activity.rows()[0].performClick()
        waitUntil { true }
        val pager = activity.supportFragmentManager.findFragmentByTag(RaceEventInfoPagerFragment::class.java.name)!!
        val position = pager.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem
        // ViewPager2's fragment adapter tags each page's fragment "f" plus its item id, and the
        // item id equals the position while item ids keep their default.
        pager.childFragmentManager.findFragmentByTag("f$position")!!.requireView().findViewById<android.view.View>(R.id.locationButton).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag(LocationFragment::class.java.name)?.view != null }

        val location = activity.supportFragmentManager.findFragmentByTag(LocationFragment::class.java.name)!!
        assertEquals("臺北市 河濱公園", location.requireArguments().getString(LocationFragment.BUNDLE_KEY_ADDRESS))
        assertEquals(activity.getString(R.string.location), activity.supportActionBar?.title)
        // A dialog is already showing when the location screen opens; the test closes it only just
        // before leaving.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The served event gives only an address field, and the destination item answers it with
        // the no-location toast.
        shadowOf(activity).clickMenuItem(R.id.action_destination)
        assertEquals(activity.getString(R.string.no_race_event_location), ShadowToast.getTextOfLatestToast())
        shadowOf(activity).clickMenuItem(R.id.action_navigation)
        val navigation = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, navigation.action)
        // The query is the address encoded as UTF-8 form data, so the space becomes "+" and each
        // Chinese character becomes percent-escaped bytes.
        assertEquals("geo:0,0?q=" + URLEncoder.encode("臺北市 河濱公園", "UTF-8"), navigation.dataString)
        assertEquals("com.google.android.apps.maps", navigation.`package`)

        // The user grants only approximate location: no "denied" toast.
        shadowOf(context).grantPermissions(ACCESS_COARSE_LOCATION)
        // The count is taken before the result is delivered, so any toast the result adds shows up
        // as a difference.
        val toasts = ShadowToast.shownToastCount()
        // Fine location is denied and coarse is granted in the same result, which matches a user
        // picking approximate location.
        location.onRequestPermissionsResult(100, arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED))
        assertEquals(toasts, ShadowToast.shownToastCount())

        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        // Going home must bring back the info pager, and with it the race_event_info title.
        waitUntil { activity.supportFragmentManager.findFragmentByTag(RaceEventInfoPagerFragment::class.java.name)?.view != null }
        assertEquals(activity.getString(R.string.race_event_info), activity.supportActionBar?.title)
    }
}
