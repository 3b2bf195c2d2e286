/*
 * Binds race events into a RecyclerView list of cards and routes taps on a card or its menu icon
 * to navigation, favorite toggling or the event's web page. ListAdapter diffs each submitted list
 * by event id, and ViewHolder.bind fills every view from one RaceEvent. Bind also reads the
 * previous item to decide whether to show a month header. The id list set through setRaceEventIds
 * is kept apart from the displayed list and is handed to the detail pager, so callers must keep it
 * in step with what they submit. Colors and language are read once when the adapter is built.
 */
package com.garrofen.runnersplaza.adapter

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.runnersplaza.R
import com.garrofen.runnersplaza.databinding.AdapterChildCardBinding
import com.garrofen.runnersplaza.fragment.RaceEventInfoPagerFragment
import com.garrofen.runnersplaza.manager.RaceEventManager
import com.garrofen.runnersplaza.model.RaceEvent
import com.garrofen.runnersplaza.utils.AndroidUtil
import com.garrofen.runnersplaza.utils.DateUtil
import com.garrofen.runnersplaza.utils.StringUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Colors and locale come from fragment.requireContext(), which throws if the fragment is not
 * attached, so the adapter can only be built while the fragment has a context. isNeedRemove makes
 * un-favoriting also drop the row from this list.
 */
class DataListAdapter(val fragment: Fragment, private val isNeedRemove: Boolean) :
    ListAdapter<RaceEvent, DataListAdapter.ViewHolder>(diffCallback) {

    private val context: Context = fragment.requireContext()
    /**
     * Compared with Locale.ENGLISH.language in bind to choose between the English and default name
     * and location fields.
     */
    private val language: String
    private val alphaSubTitleColor: Int
    private val subTitleColor: Int
    private val redColor: Int
    private val titleColor: Int
    private val highLightColor: Int
    /**
     * A new value has no effect until rows are bound again, since nothing here rebinds on
     * assignment.
     */
    var queryWord: String? = null
    /**
     * Ordered ids passed to the detail pager so it can page across events; it is filled only by
     * setRaceEventIds and by removals below, never from currentList.
     */
    private val raceEventIds = ArrayList<String>()
    fun setRaceEventIds(value: List<String>) {
        raceEventIds.clear()
        raceEventIds.addAll(value)
    }

    /**
     * One listener instance is shared by every row, so it reads the event from the view tag set in
     * bind rather than capturing it.
     */
    private val onMenuClickListener = View.OnClickListener { view ->
        val raceEvent = view.tag as RaceEvent
        Log.i(TAG, "onMenuClickListener $raceEvent")
        val popup = PopupMenu(context, view)

        // The menu offered depends on the in-memory isFavorite flag, which the coroutines below
        // update after the database write.
        if (raceEvent.isFavorite) {
            popup.inflate(R.menu.menu_remove_favorite)
        } else {
            popup.inflate(R.menu.menu_add_favorite)
        }
        popup.setOnMenuItemClickListener {
            if (it.itemId == R.id.add_favorite) {
                // launchWhenStarted holds the work until the fragment is at least started; the
                // database update runs on the IO dispatcher, then the flag and toast are applied
                // back on the main thread.
                fragment.lifecycleScope.launchWhenStarted {
                    withContext(Dispatchers.IO) {
                        RaceEventManager.getInstance()
                            .updateIsFavoriteById(context, raceEvent.id, true)
                    }
                    raceEvent.isFavorite = true
                    Toast.makeText(context, R.string.add_favorite_success, Toast.LENGTH_SHORT)
                        .show()
                }
            } else if (it.itemId == R.id.remove_favorite) {
                fragment.lifecycleScope.launchWhenStarted {
                    withContext(Dispatchers.IO) {
                        RaceEventManager.getInstance()
                            .updateIsFavoriteById(context, raceEvent.id, false)
                    }
                    raceEvent.isFavorite = false
                    Toast.makeText(context, R.string.remove_favorite_success, Toast.LENGTH_SHORT)
                        .show()
                }
                // The row and its id are removed at once, not after the coroutine above completes;
                // minus builds a new list, because ListAdapter diffs against the list instance it
                // was last given.
                if (isNeedRemove) {
                    raceEventIds.remove(raceEvent.id)
                    submitList(currentList.minus(raceEvent))
                }
            } else if (it.itemId == R.id.action_webSite) {
                val url = raceEvent.url
                // TextUtils.isEmpty is true for both null and "", so a null url shows the
                // no-website toast.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(context, R.string.no_website, Toast.LENGTH_SHORT).show()
                } else {
                    AndroidUtil.openWebPage(context, url!!)
                }
            }
            // Returning true marks the click as handled for every item, including ids not matched
            // above.
            return@setOnMenuItemClickListener true
        }
        popup.show()
    }

    private val onItemClickListener = View.OnClickListener { v ->
        val raceEvent = v.tag as RaceEvent
        Log.i(TAG, "onItemClick $raceEvent")
        val raceEventId = raceEvent.id
        val bundle = Bundle()
        // The ids are copied into a new ArrayList so later edits to raceEventIds do not alter the
        // arguments of a fragment already started.
        bundle.putStringArrayList(RaceEventInfoPagerFragment.BUNDLE_KEY_RACE_EVENT_IDS, ArrayList(raceEventIds))
        bundle.putString(RaceEventInfoPagerFragment.BUNDLE_KEY_SELECT_RACE_EVENT_ID, raceEventId)
        AndroidUtil.startFragment(
            fragment.parentFragmentManager,
            RaceEventInfoPagerFragment::class.java,
            bundle,
            true
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = AdapterChildCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Returns null for any position outside 0 until itemCount, such as -1 when no row is found,
     * instead of letting getItem throw.
     */
    fun getCurrentItemDateTime(position: Int): Date? {
        return if (position >= 0 && position < itemCount) {
            getItem(position)?.dateTime
        } else {
            null
        }
    }

    /**
     * Inner so it can reach the adapter's colors, queryWord, listeners and getItem for the
     * previous row.
     */
    inner class ViewHolder(private val binding: AdapterChildCardBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Rows are recycled, so every view's text, color and visibility is set on each path to
         * clear state left by an earlier event.
         */
        fun bind(raceEvent: RaceEvent) {
            binding.eventImageView.visibility = View.VISIBLE
            // The first matching flag wins: an event with both isIAAF and isAIMS shows only the
            // IAAF logo.
            if (raceEvent.isIAAF) {
                binding.eventImageView.setImageResource(R.drawable.iaaf)
            } else if (raceEvent.isAIMS) {
                binding.eventImageView.setImageResource(R.drawable.aims_logo)
            } else if (raceEvent.isLegalMeasure) {
                binding.eventImageView.setImageResource(R.drawable.course_ok)
            } else {
                binding.eventImageView.visibility = View.GONE
            }
            val name: String? =
                if (language == Locale.ENGLISH.language) raceEvent.engName else raceEvent.name
            val location: String? =
                if (language == Locale.ENGLISH.language) raceEvent.engLocation else raceEvent.location
            //名称以 * 开头时显示删除线
            if (name != null && name.startsWith("*")) {
                // The strikethrough spans the whole name, the leading "*" included.
                val spannableStringBuilder = SpannableStringBuilder(name)
                spannableStringBuilder.setSpan(StrikethroughSpan(), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.nameTextView.text = spannableStringBuilder
                binding.dateTextView.setTextColor(alphaSubTitleColor)
                binding.locationTextView.setTextColor(alphaSubTitleColor)
                binding.deadLineTextView.setTextColor(alphaSubTitleColor)
                binding.distanceTextView.setTextColor(alphaSubTitleColor)
            } else if (name != null) {
                // With no query word the plain name is shown; otherwise StringUtil marks matches
                // of queryWord in highLightColor.
                if (TextUtils.isEmpty(queryWord)) {
                    binding.nameTextView.text = name
                } else {
                    val highLightName = StringUtil.highLightQueryWord(name, queryWord, highLightColor)
                    binding.nameTextView.text = highLightName
                }
            }
            if (name == null) {
                binding.nameTextView.text = null
            }
            val date = raceEvent.dateTime
            //比赛已经结束
            if (DateUtil.isBeforeCurrentDay(date)) {
                binding.nameTextView.setTextColor(alphaSubTitleColor)
                binding.dateTextView.setTextColor(alphaSubTitleColor)
                binding.locationTextView.setTextColor(alphaSubTitleColor)
                binding.deadLineTextView.setTextColor(alphaSubTitleColor)
                binding.distanceTextView.setTextColor(alphaSubTitleColor)
                binding.deadLineCommentTextView.setTextColor(alphaSubTitleColor)
                binding.distanceTextView.text = raceEvent.distance
            } else {
                binding.nameTextView.setTextColor(titleColor)
                binding.dateTextView.setTextColor(subTitleColor)
                binding.locationTextView.setTextColor(subTitleColor)
                binding.deadLineTextView.setTextColor(subTitleColor)
                binding.distanceTextView.setTextColor(subTitleColor)
                binding.deadLineCommentTextView.setTextColor(subTitleColor)
                // Only upcoming events get the styled distance from StringUtil; past events show
                // the raw distance string.
                val distance = StringUtil.highLightDistance(context, raceEvent.distance)
                binding.distanceTextView.text = distance
            }

            val raceDate = DateUtil.format(date, getDateFormat(date))
            binding.dateTextView.text = raceDate
            binding.locationTextView.text = location
            val startDate = DateUtil.format(raceEvent.applyStartDate, "MM/dd")
            val endDate = DateUtil.format(raceEvent.applyEndDate, "MM/dd")
            // Both dates use MM/dd; if only one formats to a non-empty string the "~" separator is
            // still shown with one side blank.
            if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                binding.deadLineTextView.text = null
            } else {
                val value = "$startDate ~ $endDate"
                binding.deadLineTextView.text = value
            }
            val applyEndDate: Date? = raceEvent.applyEndDate
            //报名截止日期
            if (applyEndDate != null) {
                // Days run from now to the entry deadline. Examples: -1 shows "closed" in the
                // color chosen above, 0 shows "only today" in red, 7 shows "last week", 3 shows
                // the count_down_days text formatted with 3, and 8 or more hides the label.
                val days = DateUtil.getRemainDays(Calendar.getInstance().time, applyEndDate)
                binding.deadLineCommentTextView.visibility = View.VISIBLE
                if (days < 0) {  //已经截止
                    binding.deadLineCommentTextView.setText(R.string.closed)
                } else if (days > 7) {
                    binding.deadLineCommentTextView.visibility = View.GONE
                } else if (days == 0) {
                    binding.deadLineCommentTextView.setTextColor(redColor)
                    binding.deadLineCommentTextView.text =
                        "(" + context.getString(R.string.only_today) + ")"
                } else if (days == 7) {
                    binding.deadLineCommentTextView.setTextColor(redColor)
                    binding.deadLineCommentTextView.text =
                        "(" + context.getString(R.string.last_week) + ")"
                } else {
                    binding.deadLineCommentTextView.setTextColor(redColor)
                    val value = String.format(context.getString(R.string.count_down_days), days)
                    binding.deadLineCommentTextView.text = "($value)"
                }
            } else {
                binding.deadLineCommentTextView.text = null
                binding.deadLineCommentTextView.visibility = View.GONE
            }
            binding.statusImageView.visibility = View.VISIBLE
            val createDate = raceEvent.createDate
            val updateDate = raceEvent.updateDate
            val currentDate = Calendar.getInstance().time
            //设置数据为新增
            if (DateUtil.getRemainDays(createDate, currentDate) <= 7) {
                binding.statusImageView.setImageResource(R.drawable.new_event)
                //设置数据为更新
            } else if (DateUtil.getRemainDays(updateDate, currentDate) <= 7) {
                binding.statusImageView.setImageResource(R.drawable.update_event)
            } else {
                binding.statusImageView.visibility = View.GONE
            }
            // The first row always gets a yyyy-MM header; a later row gets one only when
            // DateUtil.getMonth of its date differs from the row just above, so the list is
            // expected to be sorted by dateTime.
            if (bindingAdapterPosition == 0) {
                binding.timeLayout.visibility = View.VISIBLE
                val time = DateUtil.format(raceEvent.dateTime, "yyyy-MM")
                binding.timeGroupTextView.text = time
            } else {
                val preMonth = DateUtil.getMonth(getItem(bindingAdapterPosition - 1).dateTime)
                if (DateUtil.getMonth(raceEvent.dateTime) != preMonth) {
                    binding.timeLayout.visibility = View.VISIBLE
                    val time = DateUtil.format(raceEvent.dateTime, "yyyy-MM")
                    binding.timeGroupTextView.text = time
                } else {
                    binding.timeLayout.visibility = View.GONE
                }
            }
            // Tags carry the event to the shared click listeners, which cast them back to
            // RaceEvent.
            binding.menuImageView.tag = raceEvent
            binding.menuImageView.setOnClickListener(onMenuClickListener)
            itemView.tag = raceEvent
            itemView.setOnClickListener(onItemClickListener)
        }

        /**
         * Only midnight gives the date-only pattern; the time is shown on the 24-hour clock.
         */
        private fun getDateFormat(date: Date): String {
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = date
            // The hour and minute are read in the default time zone of Calendar.getInstance().
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
                return "yyyy-MM-dd EEE"
            }
            return "yyyy-MM-dd EEE HH:mm"
        }

    }

    companion object {
        private const val TAG = "DataListAdapter"
        private val diffCallback: DiffUtil.ItemCallback<RaceEvent> = object :
            DiffUtil.ItemCallback<RaceEvent>() {
            // Matching by id lets DiffUtil treat an edited event as the same row, so it is updated
            // in place rather than removed and inserted again.
            override fun areItemsTheSame(
                oldItem: RaceEvent,
                newItem: RaceEvent
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: RaceEvent,
                newItem: RaceEvent
            ): Boolean {
                // RaceEvent equality compares ids only, and a sync updates the shared instance in
                // place, so a kept row is always bound again.
                return false
            }
        }
    }

    init {
        // Read once, so a change of locale is not seen while this adapter exists.
        language = this.context.resources.configuration.locale.language
        alphaSubTitleColor = ContextCompat.getColor(context, R.color.alpha_sub_title)
        subTitleColor = ContextCompat.getColor(context, R.color.card_view_content)
        redColor = ContextCompat.getColor(context, R.color.red)
        titleColor = ContextCompat.getColor(context, R.color.card_view_title)
        highLightColor = ContextCompat.getColor(context, R.color.high_light_color)
    }
}
