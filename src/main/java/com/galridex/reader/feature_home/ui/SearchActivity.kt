/*
 * Runs a search screen. Intent extras either prefill a query and open results straight away, or
 * pick a hint or load default suggestions. Edits to the search field go through a debounced flow
 * into suggestion requests on the view model, and its state flow is rendered as a suggestion list.
 * Picking a suggestion, or arriving with a prefilled query, builds or updates the results pager.
 * fromTab must be read before doSearch or loadAutoSuggestData runs, because both branch on it, and
 * binding must be set before observeData attaches the text watcher.
 */
package com.galridex.reader.feature_home.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.adapters.SearchPagerAdapter
import app.adapters.SearchSuggestionAdapter
import app.databinding.ActivitySearchBinding
import models.SearchResult
import res.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.enableEdgeToEdge
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SearchActivity : Hilt_SearchActivity() {

    private val searchViewModel: SearchViewModel by viewModels()

    private lateinit var mApp: ApplicationLevel
    private var mAdapter: SearchPagerAdapter? = null
    var fromTab: String = ""

    lateinit var binding: ActivitySearchBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mApp = ApplicationLevel.getInstance()
        // While a sync is in progress the window gets FLAG_SECURE, which blocks screenshots and
        // screen recording of this screen.
        if (mApp.isSyncInProgress) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // binding is assigned here, and every later method dereferences it, so nothing that
        // touches the views may run before this line.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_search)
        enableEdgeToEdge(binding.rootLayout, false)

        binding.recentSearches.text = mApp.getLocalizedString(R.string.recent_searches, "recent_searches")
        val intent = intent
        if (intent != null) {
            // A missing extra becomes an empty string, which matches none of the named tabs below
            // and so falls to the default branch.
            fromTab = intent.getStringExtra("FROM_TAB") ?: ""
            if (intent.hasExtra("PRE_SEARCH_QUERY")) {
                val query = intent.getStringExtra("PRE_SEARCH_QUERY")
                binding.edtSearch.setText(query)
                // observeData has not run yet, so no text watcher is attached and this setText
                // triggers no suggestion request; results open directly.
                doSearch(query ?: "", null)
            } else {
                // For the affiliate, bookmarks and community tabs only the hint changes and
                // suggestions wait for typing; any other value, including empty, loads default
                // suggestions at once.
                when (fromTab.uppercase(Locale.ROOT)) {
                    "AFFILIATE" -> {
                        binding.edtSearch.hint = mApp.getLocalizedString(R.string.course_search_hint, "course_search_hint")
                    }
                    "BOOKMARKS" -> {
                        binding.edtSearch.hint = mApp.getLocalizedString(R.string.bookmark_search_hint, "bookmark_search_hint")
                    }
                    "COMMUNITY" -> {
                        binding.edtSearch.hint = mApp.getLocalizedString(R.string.search_in_discussion_hint, "search_in_discussion_hint")
                    }
                    else -> loadAutoSuggestData("")
                }
            }
        }

        binding.backButton.setOnClickListener {
            CommonUtility.hideKeyboard(this, binding.edtSearch)
            // finish is posted 100 ms later on the main looper instead of being called immediately
            // after hiding the keyboard.
            Handler(Looper.getMainLooper()).postDelayed({ finish() }, 100)
        }
        binding.clearButton.setOnClickListener {
            // Clearing goes through the text watcher, so after the debounce an empty query reloads
            // the default suggestions.
            binding.edtSearch.setText("")
        }

        binding.edtSearch.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                CommonUtility.hideKeyboard(this@SearchActivity, binding.edtSearch)
            }
            // Returning false leaves the IME's default handling in place; the search key only
            // hides the keyboard, because searching is driven by text changes.
            false
        })

        observeData()
    }

    /**
     * The progress bar and the clear button swap places, so exactly one of them is visible after
     * each call.
     */
    fun showHideProgress(show: Boolean) {
        if (show) {
            binding.progressBar.visibility = View.VISIBLE
            binding.clearButton.visibility = View.GONE
        } else {
            binding.progressBar.visibility = View.GONE
            binding.clearButton.visibility = View.VISIBLE
        }
    }

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private fun observeData() {
        lifecycleScope.launch {
            searchViewModel.searchSuggestionState.collect {
                // An Error hides the progress and toasts only a non-empty message; Loading shows
                // the progress; Success renders the list.
                when (it) {
                    is SearchResponse.Error -> {
                        showHideProgress(false)
                        if (!TextUtils.isEmpty(it.message))
                            CommonUtility.showLongToast(it.message.toString())
                    }

                    is SearchResponse.Loading -> {
                        showHideProgress(true)
                    }

                    is SearchResponse.Success -> {
                        // A payload that is null or not an ArrayList becomes an empty list, which
                        // ends in the no-results panel.
                        val searchResults = (it.data as? ArrayList<SearchResult>) ?: arrayListOf()
                        showSearchSuggestions(searchResults)
                    }
                }
            }
        }

       lifecycleScope.launch{
            // Suggestions are requested only after 500 ms with no typing; for example, typing
            // "kot" quickly sends only "kot". distinctUntilChanged then drops a settled text equal
            // to the previous one, such as "ab", "abc", "ab" typed within one window.
            binding.edtSearch.textChanges()
                .debounce(500L)
                .map { it?.toString() }
                .distinctUntilChanged()
                .flowOn(Dispatchers.Default)
                .collectLatest { query ->
                    if (query.isNullOrEmpty())
                        // A null or empty query is sent as an empty string, which lets
                        // loadAutoSuggestData show the stored defaults.
                        loadAutoSuggestData("")
                    else
                        loadAutoSuggestData(query)
                }
        }
    }

    /**
     * Each emission is the field's full text after a change. awaitClose keeps the flow open until
     * the collecting coroutine is cancelled with the lifecycle, then unregisters the watcher.
     */
    fun AppCompatEditText.textChanges(): Flow<CharSequence?> = callbackFlow {
        // Forwards every text change of the field into the flow
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                trySend(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        // The watcher is stored in the view's tag before it is registered, so removeWatcher and
        // addWatcher can find this same instance later.
        this@textChanges.setTextWatcher(watcher)
        this@textChanges.addTextChangedListener(watcher)
        awaitClose { this@textChanges.removeTextChangedListener(watcher) }
    }


    fun AppCompatEditText.addWatcher() {
        getTextWatcher()?.let { watcher ->
            addTextChangedListener(watcher)
        }
    }

    fun AppCompatEditText.removeWatcher() {
        getTextWatcher()?.let { watcher ->
            removeTextChangedListener(watcher)
        }
    }

    private fun AppCompatEditText.setTextWatcher(watcher: TextWatcher) {
        // The tag is keyed by a resource id, as setTag with a key requires, and holds only the
        // most recent watcher.
        setTag(R.id.edt_search, watcher)
    }

    private fun AppCompatEditText.getTextWatcher(): TextWatcher? {
        return this.getTag(R.id.edt_search) as? TextWatcher
    }


    /**
     * The watcher is detached while the chosen title is written and reattached afterwards, so the
     * programmatic text does not set off another suggestion request.
     */
    fun onSuggestionsClick(searchResult: SearchResult) {
        binding.suggestionsList.visibility = View.GONE
        binding.edtSearch.removeWatcher()
        binding.edtSearch.setText(searchResult.title)
        // This puts the cursor after the last character of the inserted title.
        binding.edtSearch.setSelection(searchResult.title.length)
        binding.edtSearch.addWatcher()
        doSearch(searchResult.title, searchResult.id)
    }

    /**
     * The first call builds the pager with the query and fromTab; later calls only pass the new
     * query and id to updateQuery.
     */
    private fun doSearch(query: String, assessmentId: String?) {
        if (mAdapter != null) {
            mAdapter!!.updateQuery(query, assessmentId)
        } else {
            mAdapter = SearchPagerAdapter(
                supportFragmentManager,
                this@SearchActivity,
                query,
                fromTab
            )
            // Extras are passed only for the community tab and the assessment id only for
            // bookmarks, and only when the adapter is created.
            if (fromTab.equals("community", ignoreCase = true)) mAdapter!!.setExtras(intent.extras)
            if (fromTab.equals("bookmarks", ignoreCase = true)) mAdapter!!.setAssessmentId(assessmentId)
            binding.viewPager.adapter = mAdapter
            binding.tabLayout.setupWithViewPager(binding.viewPager)
        }
        // With a single page the tab strip is hidden; nothing here shows it again.
        if (mAdapter != null && mAdapter!!.count == 1) binding.tabLayout.visibility = View.GONE
        binding.searchContainer.visibility = View.VISIBLE
    }


    internal fun hideSearchContainer() {
        // INVISIBLE keeps the container's layout space, unlike GONE.
        binding.searchContainer.visibility = View.INVISIBLE
    }

    internal fun loadAutoSuggestData(query: String) {
        val sr = ArrayList<SearchResult>()
        val galridexUtility = SessionUtility.getInstance(this@SearchActivity)

        val isFromAffiliate = fromTab.equals("affiliate", ignoreCase = true)
        val isFromBookmarks = fromTab.equals("bookmarks", ignoreCase = true)

        // For an empty query outside the affiliate tab, a stored comma list such as "a,b" gives
        // two history entries without any request. If nothing is stored, the code falls through
        // and requests suggestions for the empty query.
        if (query.isNullOrEmpty() && !isFromAffiliate) {
            val defaultSearchSuggest =
                galridexUtility.getString("defaultSearchSuggest")
            if (defaultSearchSuggest.isNotEmpty()) {
                val searchSuggest = defaultSearchSuggest.split(",").toTypedArray()
                for (s in searchSuggest) {
                    val res = SearchResult(
                        s,
                        resources.getDrawable(R.drawable.ic_history, null)
                    )
                    sr.add(res)
                }
                showSearchSuggestions(sr)
                return
            }
        }

        val params: MutableMap<String, String> = HashMap()
        // The type defaults to courses or eBooks; the affiliate tab overrides it with "course" and
        // adds key/value filters.
        if (galridexUtility.isCoursesEnabled()) params["type"] =
            "courses"
        else params["type"] = "eBooks"
        if (isFromAffiliate) {
            params["type"] = "course"
            params["key"] = "galridex:resource.galridex:title"
            // Locale.ROOT keeps the lowercased query independent of the device locale.
            params["value"] = query.lowercase(Locale.ROOT)
            searchViewModel.getAffiliateSuggestions(params)
        } else if (isFromBookmarks) {
            params["name"] = query.lowercase(Locale.ROOT)
            searchViewModel.getBookmarkSuggestions(params)
        } else {
            params["query"] = query.lowercase(Locale.ROOT)
            val organisationID = mApp.orgId
            val mDrawable =
                ContextCompat.getDrawable(this@SearchActivity, R.drawable.ic_history)!!
            searchViewModel.getSuggestions(organisationID, params, mDrawable)
        }
    }

    internal fun showSearchSuggestions(searchResult: ArrayList<SearchResult>) {
        showHideProgress(false)
        binding.suggestionsList.visibility = View.VISIBLE
        // isEmpty is true when the text is null or has no characters; it shows the recent-searches
        // label and is passed to the adapter.
        val isEmpty =
            binding.edtSearch.text == null || binding.edtSearch.text != null && binding.edtSearch.text!!.isEmpty()
        binding.recentSearches.visibility =
            if (isEmpty) View.VISIBLE else View.GONE
        val adapter = SearchSuggestionAdapter(this@SearchActivity, searchResult, isEmpty)
        binding.suggestionsList.adapter = adapter
        // An empty list shows the localized no-results panel; any other list hides it.
        if (searchResult.isEmpty()) {
            val title = binding.noResult.txtNoResultTitle
            val message = binding.noResult.txtNoResultMessage
            title.text =
                mApp.getLocalizedString(R.string.no_results_found, "no_results_found")
            message.text = mApp.getLocalizedString(
                R.string.we_couldnt_find_what_youre_looking_for,
                "we_couldnt_find_what_youre_looking_for"
            )
            binding.noResult.container.visibility = View.VISIBLE
        } else {
            binding.noResult.container.visibility = View.GONE
        }
    }
}
