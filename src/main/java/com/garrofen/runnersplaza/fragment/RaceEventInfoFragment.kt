/*
 * Shows the details of one race event whose ID arrives in the fragment arguments. onCreate looks
 * the event up through RaceEventManager, onCreateView inflates the view binding, and onViewCreated
 * fills the fields, picking English or local text by the device language and working out the
 * application period and its countdown note. The binding is valid only from onCreateView until
 * onDestroyView, so every view access must fall in that window. When no event is found, only the
 * name field is set, to a deleted-data message.
 */
package com.garrofen.runnersplaza.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdRequest
import com.garrofen.runnersplaza.R
import com.garrofen.runnersplaza.databinding.FragmentRaceEventInfoBinding
import com.garrofen.runnersplaza.manager.RaceEventManager
import com.garrofen.runnersplaza.model.RaceEvent
import com.garrofen.runnersplaza.utils.AndroidUtil
import com.garrofen.runnersplaza.utils.DateUtil
import com.garrofen.runnersplaza.utils.StringUtil

import java.util.Calendar
import java.util.Locale

/**
 * 賽事內容
 */
class RaceEventInfoFragment : Fragment() {
    /**
     * Nullable backing field for the view binding; it is set in onCreateView and cleared in
     * onDestroyView.
     */
    private var _binding: FragmentRaceEventInfoBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because of the non-null
     * assertion.
     */
    private val binding get() = _binding!!
    /**
     * Stays null when there are no arguments or the lookup finds nothing, and every later use
     * checks for that.
     */
    private var raceEvent: RaceEvent? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate")
        val bundle = arguments
        if (bundle != null) {
            // Null when the key is absent; it is passed to the lookup as is.
            val raceEventId = bundle.getString(BUNDLE_KEY_RACE_EVENT_ID)
            raceEvent = RaceEventManager.getInstance().getRaceEventById(activity, raceEventId)
        }
        //有menu選項
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.i(TAG, "onCreateView")
        _binding = FragmentRaceEventInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated")
        raceEvent?.let {
            binding.webSiteButton.setOnClickListener(webSiteOnClickListener)
            binding.locationButton.setOnClickListener(locationOnClickListener)

            // Only the language code is compared, so any English region, such as en_US or en_GB,
            // gets the eng fields.
            val language = activity?.resources?.configuration?.locale?.language
            if (language == Locale.ENGLISH.language) {
                binding.raceEventNameTextView.text = it.engName
                binding.locationTextView.text = it.engLocation
                binding.organizerTextView.text = it.engOrganizer
            } else {
                binding.raceEventNameTextView.text = it.name
                binding.locationTextView.text = it.location
                binding.organizerTextView.text = it.organizer
            }

            // Each event carries its own date pattern, so the shown format can differ from event
            // to event.
            val dateString = DateUtil.format(it.dateTime, it.dateFormat)
            binding.dateTimeTextView.text = dateString

            binding.distanceTextView.text =
                StringUtil.highLightDistance(requireActivity(), it.distance)

            binding.feeTextView.text = it.fee

            binding.quotaTextView.text = it.quota

            // With an end date, a negative day count shows the closed text; otherwise it shows the
            // start~end range plus a countdown note.
            it.applyEndDate?.let { endDate ->
                val today = Calendar.getInstance().time
                val remainDays =
                    DateUtil.getRemainDays(today, endDate)
                if (remainDays < 0) {
                    binding.deadLineTextView.setText(R.string.closed)
                } else {
                    val startDate = DateUtil.format(
                        it.applyStartDate,
                        "MM/dd"
                    )
                    val endDateString = DateUtil.format(
                        it.applyEndDate,
                        "MM/dd"
                    )
                    binding.deadLineTextView.text = "$startDate ~ $endDateString"

                    // For example, 0 days shows the only-today note, 8 or more hides the note,
                    // exactly 7 shows the last-week note, and 3 fills the countdown template with
                    // 3.
                    if (remainDays == 0) {
                        binding.deadLineCommentTextView.visibility = View.VISIBLE
                        binding.deadLineCommentTextView.text =
                            "(${activity?.getString(R.string.only_today)})"
                    } else if (remainDays > 7) {
                        binding.deadLineCommentTextView.visibility = View.GONE
                    } else if (remainDays == 7) {
                        binding.deadLineCommentTextView.visibility = View.VISIBLE
                        binding.deadLineCommentTextView.text =
                            "(${activity?.getString(R.string.last_week)})"
                    } else {
                        binding.deadLineCommentTextView.visibility = View.VISIBLE
                        val template = view.context.getString(R.string.count_down_days)
                        val daysString = String.format(template, remainDays)
                        binding.deadLineCommentTextView.text = "($daysString)"
                    }
                }
            } ?: run {
                // Without an end date, only the start date and an open tilde are shown; if both
                // dates are null, the deadline text keeps whatever the layout holds.
                it.applyStartDate?.let { startDate ->
                    val startDateString = DateUtil.format(
                        startDate,
                        "MM/dd"
                    )
                    binding.deadLineTextView.text = "$startDateString ~ "
                }
            }
        }

        // A missing event leaves the buttons without listeners and every other field untouched.
        if (raceEvent == null) {
            binding.raceEventNameTextView.text =
                view.context.getString(R.string.data_deleted)
        }

        //廣告
        lifecycleScope.launchWhenStarted {
            // launchWhenStarted holds this block until the fragment reaches STARTED, so the ad
            // request waits until the fragment is visible.
            val adRequest = AdRequest.Builder().build()
            binding.adView.loadAd(adRequest)
        }
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
    }

    override fun onDestroyView() {
        Log.i(TAG, "onDestroyView")
        super.onDestroyView()
        // Drops the reference to the view hierarchy, since the fragment object can outlive its
        // view, for example while it sits on the back stack.
        _binding = null
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        super.onDestroy()
    }

    /**
     * Does nothing unless there is both a parent fragment and an event; it opens LocationFragment
     * through the parent's own fragment manager.
     */
    private val locationOnClickListener = View.OnClickListener {
        Log.i(TAG, "locationOnClickListener")

        parentFragment?.let {
            raceEvent?.let { evt ->
                val address = evt.location
                val bundle = Bundle()
                bundle.putString(LocationFragment.BUNDLE_KEY_ADDRESS, address)
                AndroidUtil.startFragment(
                    it.parentFragmentManager,
                    LocationFragment::class.java,
                    bundle,
                    true
                )
            }
        }
    }

    private val webSiteOnClickListener = View.OnClickListener {
        Log.i(TAG, "webSiteOnClickListener")
        raceEvent?.let {
            val url = it.url
            // TextUtils.isEmpty is true for both null and "", so either case shows the no-website
            // toast.
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(activity, R.string.no_website, Toast.LENGTH_SHORT).show()
            } else {
                AndroidUtil.openWebPage(activity, url)
            }
        }
    }

    companion object {
        private const val TAG = "RaceEventInfoFragment"
        /**
         * Argument key that callers must use to pass the event ID that onCreate reads.
         */
        const val BUNDLE_KEY_RACE_EVENT_ID = "bundle_key_race_event_id"
    }
}
