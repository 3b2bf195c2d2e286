/*
 * Pages one RaceEventInfoFragment per race event ID, and a page's position is the ID's index in
 * the given list; each fragment it creates gets its ID through its arguments Bundle.
 */
package com.garrofen.runnersplaza.adapter

import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.garrofen.runnersplaza.fragment.RaceEventInfoFragment

class RaceEventInfoFragmentStatePagerAdapter(fragment: Fragment, private val raceEventIds: List<String>) :
    FragmentStateAdapter(fragment) {

    companion object {
        private const val TAG: String = "InfoStatePagerAdapter"
    }

    override fun getItemCount(): Int = raceEventIds.size

    override fun createFragment(position: Int): Fragment {
        Log.i(TAG, "instance fragment = $position")
        // The pager only asks for positions below getItemCount, so this list index is always in
        // range.
        val raceEventId = raceEventIds[position]
        val bundle = Bundle().apply { putString(RaceEventInfoFragment.BUNDLE_KEY_RACE_EVENT_ID, raceEventId) }
        return RaceEventInfoFragment().apply { arguments = bundle }
    }
}
