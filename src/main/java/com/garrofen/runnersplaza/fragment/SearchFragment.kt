/*
 * Provides a search screen over race events, driven by a FloatingSearchView and a
 * SearchFragmentViewModel. Typing, submitting or picking a suggestion stores the text in
 * queryWords and calls startQuery(). startQuery() shows progress and asks the view model for
 * results. The view model answers through LiveData: history fills the suggestions, result ids go
 * to the adapter, and result rows go either to the list or to the empty text. While the fragment
 * is shown it hides the action bar and the activity's search button, and it restores them in
 * onDestroyView and onDestroy. A scroll listener shows the date of the first visible row while the
 * list moves.
 */
package com.garrofen.runnersplaza.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arlib.floatingsearchview.FloatingSearchView
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import com.garrofen.runnersplaza.RaceEventActivity
import com.garrofen.runnersplaza.adapter.DataListAdapter
import com.garrofen.runnersplaza.databinding.FragmentSearchBinding
import com.garrofen.runnersplaza.utils.AndroidUtil
import com.garrofen.runnersplaza.utils.DateUtil
import com.garrofen.runnersplaza.utils.GaAnalyticsUtil
import com.garrofen.runnersplaza.viewmodel.SearchFragmentViewModel

class SearchFragment : Fragment() {

    companion object {
        private const val TAG = "SearchFragment"
    }

    private var _binding: FragmentSearchBinding?= null
    /**
     * Valid only between onCreateView and onDestroyView, because _binding is cleared in
     * onDestroyView. Any access outside that window throws through the !!.
     */
    private val binding get() = _binding!!

    /**
     * Lazy, so the provider is first called on use, after the fragment is attached. The view model
     * is scoped to this fragment.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(SearchFragmentViewModel::class.java) }

    private var mAdapter: DataListAdapter?= null
    /**
     * A fragment field, not a view field, so it outlives view recreation. It is written back into
     * the search box in onViewCreated and handed to the adapter with each result list.
     */
    private var queryWords: String?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate")

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.i(TAG, "onCreateView")

        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated")

        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        binding.listView.layoutManager = manager
        binding.listView.itemAnimator = DefaultItemAnimator()

        binding.listView.addOnScrollListener(onScrollListener)

        binding.searchView.setOnSearchListener(onSearchListener)
        binding.searchView.setOnHomeActionClickListener(onHomeActionClickListener)
        binding.searchView.setOnQueryChangeListener(onQueryChangeListener)

        // Throws if the host is not an AppCompatActivity. It also casts the host to
        // RaceEventActivity further down, which fails for any other activity.
        val actionbar = (activity as AppCompatActivity?)!!.supportActionBar
        actionbar?.hide()

        queryWords?.let {
            binding.searchView.setSearchText(it)
        }

        if (mAdapter == null) {
            mAdapter = DataListAdapter(this, false)
        }
        binding.listView.adapter = mAdapter

        (activity as RaceEventActivity).hideSearchButton()

        // The observers are tied to viewLifecycleOwner, so they stop before _binding is cleared
        // and never touch a destroyed view.
        buildLiveData()
        viewModel.getSearchHistoryList(requireContext())

    }


    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        (activity as RaceEventActivity).resetToolbar()
        (activity as RaceEventActivity).hideBottomNavigationView()
        GaAnalyticsUtil.sendScreen(activity, this.javaClass.simpleName)
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        super.onDestroy()
        (activity as RaceEventActivity).showSearchButton()
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
        super.onPause()
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroyView() {
        Log.i(TAG, "onDestroyView")

        val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
        // Restores the action bar that onViewCreated hid.
        actionBar?.show()

        mAdapter = null

        _binding = null
        super.onDestroyView()
    }

    private fun buildLiveData() {
        // Each history list replaces whatever suggestions are currently shown.
        viewModel.searchHistoryList.observe(viewLifecycleOwner) {
            binding.searchView.swapSuggestions(it)
        }

        viewModel.searchResultIdList.observe(viewLifecycleOwner) {
            Log.i(TAG, "searchResultIdList")
            mAdapter?.setRaceEventIds(it)
        }

        // Every result ends the progress indicator and clears suggestions. A non-empty list shows
        // the rows, and an empty one shows only emptyTextView.
        viewModel.searchResultList.observe(viewLifecycleOwner) {
            Log.i(TAG, "searchResultList")
            binding.searchView.hideProgress()
            binding.searchView.clearSuggestions()
            if (it.isNotEmpty()) {
                binding.listView.visibility = View.VISIBLE
                binding.emptyTextView.visibility = View.GONE

                // Set before submitList so the adapter already has the query when it binds the new
                // rows.
                mAdapter?.queryWord = queryWords
                mAdapter?.submitList(it)
            }
            else {
                binding.listView.visibility = View.GONE
                binding.emptyTextView.visibility = View.VISIBLE
            }
        }
    }

    private fun startQuery() {
        binding.searchView.showProgress()
        // Hides both the list and the empty text, so only the progress indicator shows until
        // searchResultList emits.
        binding.listView.visibility = View.GONE
        binding.emptyTextView.visibility = View.GONE
        viewModel.getSearchResultList(requireContext(), queryWords)
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (recyclerView.layoutManager is LinearLayoutManager) {
                val layoutManager = (recyclerView.layoutManager as LinearLayoutManager?)
                // With no rows this returns RecyclerView.NO_POSITION, which is passed to the
                // adapter unchanged. If the adapter returns null, the hint is hidden.
                layoutManager?.findFirstVisibleItemPosition()?.apply {
                    Log.i(TAG, "pos $this")
                    mAdapter?.getCurrentItemDateTime(this)?.let {
                        binding.timeHintTextView.visibility = View.VISIBLE
                        binding.timeHintTextView.text = DateUtil.format(it, "yyyy/MM/dd")
                    }?: run {
                        binding.timeHintTextView.visibility = View.GONE
                    }
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            Log.i(TAG, "newState $newState")
            // Hiding on idle means the date hint shows only while the list is moving.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                binding.timeHintTextView.visibility = View.GONE
            }
        }
    }

    private val onSearchListener = object : FloatingSearchView.OnSearchListener {
        override fun onSuggestionClicked(searchSuggestion: SearchSuggestion?) {
            Log.i(TAG, "onSuggestionClicked $searchSuggestion")
            searchSuggestion?.let {
                // The suggestion body becomes the query and is copied into the search box, so the
                // text shown matches what is searched.
                queryWords = it.body
                binding.searchView.setSearchText(queryWords)
                AndroidUtil.closeSoftKeyboard(activity)
                startQuery()
            }
        }

        override fun onSearchAction(currentQuery: String?) {
            Log.i(TAG, "onSearchAction $currentQuery")

            // currentQuery may be null, and it is passed to the view model as is.
            queryWords = currentQuery
            AndroidUtil.closeSoftKeyboard(activity)

            startQuery()
        }
    }

    private val onHomeActionClickListener = FloatingSearchView.OnHomeActionClickListener {
        Log.i(TAG, "onHomeClicked")
        AndroidUtil.finish(parentFragmentManager)
    }

    private val onQueryChangeListener = FloatingSearchView.OnQueryChangeListener { oldQuery, newQuery ->
        Log.i(TAG, "onSearchTextChanged $oldQuery $newQuery")
        // The new text is not passed along, so every keystroke reloads the same history list
        // instead of filtering it.
        viewModel.getSearchHistoryList(requireContext())
    }
}
