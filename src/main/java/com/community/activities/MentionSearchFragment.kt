/*
 * Shows one message list in one of three modes chosen by the MessageFilter argument: message
 * search, mentions or bookmarks. Typing in the host activity's search header passes through
 * SearchTextWatcher into the view model's query. A debounced callback then either shows the
 * Compose suggestion panel, for empty or bare from:@name queries, or dispatches a search intent.
 * The view model answers through render, which fills MessageAdapter, and reaching the scroll end
 * calls loadMoreIfNeeded, which pages through fetchMessages using the first real row's createdAt
 * as the cursor. isLoadingMore, reachedEnd and useCurrentTime are shared between these paths, and
 * onViewCreated must read arguments before building the adapter and running the mode-specific
 * setup, since both depend on fragmentType.
 */
package com.community.activities

import com.galridex.reader.R
import app.messages.MessageAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.community.customeview.UnSearchAndMentionHeader
import com.galridex.reader.community.Member
import com.galridex.reader.community.MessageModel
import com.galridex.reader.community.Reaction
import components.MentionSuggestionList
import components.SearchUserHint
import databinding.FragmentMentionSearchBinding
import app.community.fragments.MessageFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mvi.BaseMviFragment
import mvi.BookmarkMessagesState
import mvi.CommunityIntent
import mvi.CommunityViewModel
import mvi.CommunityViewState
import mvi.MessagesState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import time.Timestamps
import app.attachment.Analytics2
import app.attachment.SearchTextWatcher as DebounceTextWatcher
import app.attachment.MessageFilter
import app.attachment.Progress
import app.attachment.ChannelUtils
import app.attachment.configureStatusBar

/**
 * Also serves as the adapter's listener and as an EventBus subscriber for reaction events; the
 * host activity must be a MessageActivity and the parent fragment a MessageFragment, since both
 * are cast without a check.
 */
class MentionSearchFragment : BaseMviFragment<CommunityViewState, CommunityIntent, CommunityViewModel>() {

    /**
     * Assigned in onCreateView; any use before that throws, which is why all setup runs from
     * onViewCreated.
     */
    lateinit var binding: FragmentMentionSearchBinding

    /**
     * Null until setupRecyclerView runs; most uses go through ?. and do nothing before that.
     */
    var messageAdapter: MessageAdapter? = null
        private set
    /**
     * Set by loadMoreIfNeeded and cleared when a Success page, full or empty, is rendered; while
     * true it blocks another page request and keeps the empty-state views hidden.
     */
    private var isLoadingMore = false
    /**
     * Set once an empty page arrives; it is cleared when a new search query is run, otherwise
     * paging stops for the rest of this fragment's life.
     */
    private var reachedEnd = false
    /**
     * Read from arguments; it selects which setup runs, which intent fetchMessages sends and which
     * empty view render shows, and a null value falls into the else branches.
     */
    var fragmentType: MessageFilter? = null
        private set
    /**
     * Both ids come from arguments; performSearch, searchUser and the member lookup assert them
     * non-null with !!, so a search fragment needs both.
     */
    var channelUid: String? = null
        private set
    var entityUid: String? = null
        private set
    /**
     * Only performSearch sets this and it feeds the analytics calls, so searches filtered to a
     * matched user keep the previously stored query.
     */
    private var lastQuery: String? = null
    private var channelName: String? = null
    /**
     * Set by refreshMessages: the next mentions or bookmarks fetch uses the current time as its
     * cursor, the progress overlay stays hidden, and the flag is passed to addMessages once before
     * being reset.
     */
    private var useCurrentTime = false

    /**
     * ParentOwnerProvider returns this fragment itself, so both the ViewModelStore and the factory
     * come from this fragment and the view model is scoped to it; it is created on first access.
     */
    private val viewModelLazy = ParentOwnerProvider(this).let { ownerProducer ->
        createViewModelLazy(
            CommunityViewModel::class,
            ViewModelStoreProvider(ownerProducer),
            factoryProducer = ViewModelFactoryProvider(ownerProducer, this)
        )
    }

    override fun viewModel(): CommunityViewModel = viewModelLazy.value

    private val analyticsSource = "community"
    private val mentionCandidates = mutableListOf<Member>()

    /**
     * True while the message list, not the Compose panel, is visible; setComposeVisible keeps it
     * in step.
     */
    private var isListShown = true

    private fun parseSearchQuery(query: String): ParsedSearchResult {
        val regex = """^from:@(\w+)$""".toRegex()
        val match = regex.find(query)
        return if (match != null) {
            ParsedSearchResult(true, match.groupValues[1])
        } else ParsedSearchResult(false)
    }

    companion object {
        /**
         * Builds the fragment with the argument keys that readArguments reads back.
         */
        fun newInstance(fragmentType: MessageFilter, channelUid: String?, entityUid: String?, channelName: String?): MentionSearchFragment {
            return MentionSearchFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("FRAGMENT_TYPE", fragmentType)
                    putString("CHANNEL_UID", channelUid)
                    putString("ENTITY_UID", entityUid)
                    putString("CHANNEL_NAME", channelName)
                }
            }
        }
    }

    /**
     * Starts a fresh free-text search: it clears the shown rows, switches to the list and
     * dispatches. Because the list was just emptied, getLastMessageTimestamp finds no rows and the
     * cursor is the current time.
     */
    private fun performSearch(query: String) {
        lastQuery = query
        messageAdapter?.let {
            it.messageList.clear()
            it.notifyDataSetChanged()
        }
        setComposeVisible(false)

        viewModelLazy.value.dispatch(
            CommunityIntent.SearchMessages(
                createdAt = getLastMessageTimestamp() ?: Timestamps.now().toString(),
                searchText = query,
                entityUid = entityUid!!,
                channelUid = channelUid!!
            )
        )
    }

    /**
     * Logs "success" only for a non-empty SEARCH result and "fail" otherwise, in both cases only
     * once a query and a channel name are known; render calls it only in SEARCH mode.
     */
    private fun trackSearchResult(responses: ArrayList<MessageModel>?) {
        if (!responses.isNullOrEmpty() && fragmentType == MessageFilter.SEARCH && lastQuery != null && channelName != null) {
            Analytics2.logSearch(analyticsSource, lastQuery!!, channelName!!, "success")
        } else if (lastQuery != null && channelName != null) {
            Analytics2.logSearch(analyticsSource, lastQuery!!, channelName!!, "fail")
        }
    }

    /**
     * Must run after binding is inflated, since it also hides the no-result view, and before
     * setupRecyclerView, which passes fragmentType to the adapter.
     */
    private fun readArguments() {
        arguments?.run {
            fragmentType = getParcelable("FRAGMENT_TYPE")
            entityUid = getString("ENTITY_UID")
            channelUid = getString("CHANNEL_UID")
            channelName = getString("CHANNEL_NAME")
        }
        binding.noSearchResultLayout.root.visibility = View.GONE
    }

    /**
     * Replaces the list with this page's bookmarks. isFirstPage is read before clearing: it is
     * true when no row other than a loader row is shown, and only then does the list scroll.
     * render calls this only for a non-empty bookmark list, which the !! relies on.
     */
    private fun showBookmarkResults(state: BookmarkMessagesState.Success) {
        messageAdapter?.hideLoader()
        val hasShownRows = messageAdapter?.messageList?.any { !it.isLoading }
        val isFirstPage = !(hasShownRows == true)

        val newMessages = ArrayList<MessageModel>().apply {
            val bookmarks = state.data!!.bookmarks!!

            // Entries without a message are skipped; for the rest, the bookmark's entity and
            // channel replace the message's own when present.
            bookmarks.forEach { data ->
                val message = data.message
                if (message != null) {
                    val bookmarkedMessage = message.copy(
                        entity = data.entity ?: message.entity,
                        channel = data.channel ?: message.channel,
                        pinningMessageCreatedAt = message.pinningMessageCreatedAt ?: message.pinningMessageCreatedAt
                    )
                    add(bookmarkedMessage)
                }
            }
        }

        messageAdapter?.messageList?.clear()
        messageAdapter?.addMessages(newMessages, false, useCurrentTime)
        messageAdapter?.notifyDataSetChanged()
        useCurrentTime = false
        // With reverseLayout the last index is drawn at the top, so this scrolls to the far end of
        // a freshly filled list.
        if (isFirstPage && messageAdapter?.messageList?.isNotEmpty() == true) binding.messagesRecyclerView.smoothScrollToPosition(messageAdapter?.messageList?.size!! - 1)

        messageAdapter?.hideLoader()
        isLoadingMore = false
    }

    /**
     * Adds a page of messages: SEARCH responses replace the list, while other modes append through
     * addMessages. As in showBookmarkResults, isFirstPage is read before any clearing and drives
     * the one-time scroll, and the list is then shown in place of the Compose panel.
     */
    private fun showMentionResults(state: MessagesState.Success) {
        messageAdapter?.hideLoader()

        val newMessages = state.data?.messages ?: emptyList()
        Log.d("MentionSearchFragment", "Inserting ${newMessages.size} messages into adapter")

        val hasShownRows = messageAdapter?.messageList?.any { !it.isLoading }
        val isFirstPage = !(hasShownRows == true)

        if (fragmentType == MessageFilter.SEARCH) {
            messageAdapter?.messageList?.clear()
        }

        messageAdapter?.addMessages(state.data!!.messages!!, false, useCurrentTime)
        Log.d("MentionSearchFragment", "Adapter messageList size after insertion: ${messageAdapter?.messageList?.size ?: 0}")
        useCurrentTime = false
        android.util.Log.e("API_call_1", messageAdapter?.messageList.toString())
        messageAdapter?.notifyDataSetChanged()

        if (isFirstPage)
            binding.messagesRecyclerView.scrollToPosition(messageAdapter?.messageList?.size!! - 1)
        messageAdapter?.hideLoader()
        isLoadingMore = false
        setComposeVisible(false)
    }

    /**
     * Attaches two watchers to the activity's search field. SearchTextWatcher stores the trimmed
     * text in the view model on each change, and the debounced watcher later reads that stored
     * query, so it depends on the first one having run.
     */
    private fun setupSearchListeners() {
        val activity = requireActivity() as MessageActivity
        val searchField = activity.binding.searchHeader.searchEditText
        val header = (requireActivity() as MessageActivity).binding.searchHeader

        searchField.addTextChangedListener(SearchTextWatcher(header, this))
        searchField.addTextChangedListener(
            DebounceTextWatcher(object : DebounceTextWatcher.SearchCallback {
                override fun onDebounced() {
                    // The debounce can fire after the fragment has left its activity; isAdded is
                    // checked first, so requireActivity is not reached in that case.
                    if (!isAdded || requireActivity().isFinishing) return
                    val query = viewModelLazy.value.searchQuery().value
                    android.util.Log.e("search_api", query)

                    // An empty query resets suggestions and known members and brings back the hint
                    // panel.
                    if (query.isEmpty()) {
                        viewModelLazy.value.clearSuggestions()
                        mentionCandidates.clear()
                        setComposeVisible(true)
                        return
                    }

                    // Queries of one or two characters trigger nothing. For "from:@ann" the parse
                    // succeeds and members matching "ann" are fetched, while "from:@ann hi" goes
                    // to searchUser.
                    if (query.length > 2) {
                        val parsed = parseSearchQuery(query)

                        // Member lookup runs only while the list is showing. It switches to the
                        // Compose panel, so later qualifying queries find isListShown false and
                        // fall through to searchUser, which resolves the name against
                        // mentionCandidates.
                        if (parsed.isOnlyUser && isListShown) {
                            setComposeVisible(true)
                            viewModelLazy.value.dispatch(
                                CommunityIntent.FetchMembers(
                                    entityUid!!,
                                    channelUid!!,
                                    parsed.username!!
                                )
                            )
                            return
                        }

                        searchUser(query)
                    }
                }
            })
        )

        searchField.setOnFocusChangeListener { _, hasFocus ->
            applySearchFocusStyle(searchField, header, hasFocus)
        }
    }

    /**
     * Keeps the search icon on the left and tints the cancel button and the field's drawables
     * black while focused, neutral otherwise.
     */
    private fun applySearchFocusStyle(
        searchField: EditText,
        header: UnSearchAndMentionHeader,
        hasFocus: Boolean
    ) {
        searchField.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_search,  // left drawable here
            0,                     // top (none)
            0,                     // right (none)
            0
        )
        header.cancelBtn.setColorFilter(
            searchField.context.resources.getColor(
                if (hasFocus) R.color.black else R.color.colorNeutral90
            )
        )
        ChannelUtils.setDrawableTint(
            searchField,
            if (hasFocus) R.color.black else R.color.colorNeutral90
        )
    }

    /**
     * Collects the query and suggestion flows as Compose state, so the panel recomposes when
     * either changes, and the composition is disposed with the view tree's lifecycle. An empty
     * query shows the hint, whose click prefills "from:@"; otherwise any suggestions are listed.
     */
    private fun setupComposeContent() = with(binding.composeView) {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            val query by viewModelLazy.value.searchQuery().collectAsState()
            val suggestions by viewModelLazy.value.mentionSuggestions().collectAsState()

            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                if (query.isEmpty()) {
                    SearchUserHint(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        onClick = {
                            prefillMentionPrefix()
                        }
                    )
                } else {
                    if (suggestions.isNotEmpty()) {
                        // Runs on each composition with non-empty suggestions; searchUser and
                        // fetchMessages resolve usernames against the stored members.
                        mentionCandidates.addAll(suggestions)
                        // Render suggestions UI
                        MentionSuggestionList(suggestions) {
                            selectMentionUser(it)
                        }
                    }
                }
            }
        }
    }

    private fun selectMentionUser(username: String) {
        val activity = activity as MessageActivity
        val searchField = activity.binding.searchHeader.searchEditText
        searchField.setText("from:@$username ")
        searchField.setSelection(searchField.text.length)
        viewModelLazy.value.clearSuggestions()
    }

    /**
     * Shows exactly one of the Compose panel and the message list, keeping isListShown in step.
     */
    private fun setComposeVisible(show: Boolean) = with(binding) {
        if (show) {
            isListShown = false
            composeView.visibility = View.VISIBLE
            messagesLayout.visibility = View.GONE
        } else {
            isListShown = true
            composeView.visibility = View.GONE
            messagesLayout.visibility = View.VISIBLE
        }
    }

    private fun mentionUsersOf(text: String): Pair<List<String>, String> {
        val regex = Regex("from:@(\\w+)")
        val match = regex.find(text)
        val users = mutableListOf<String>()
        var cleaned = text

        if (match != null) {
            users.add(match.groupValues[1])
            cleaned = regex.replace(cleaned, "").trim()
        }

        return Pair(users, cleaned)
    }

    /**
     * Requests the next page. The cursor is the createdAt of the first row that is neither loader
     * nor placeholder, or the current time for an empty list. The full progress overlay shows only
     * on a first load, not while paging or refreshing.
     */
    private fun fetchMessages() {
        val allMessages = messageAdapter?.messageList
            ?.filter { !it.isLoading && !it.isPlaceholder }

        if (!isLoadingMore && !useCurrentTime) {
            binding.progressLayout.root.visibility = View.VISIBLE
        }

        (activity as MessageActivity).showLoading(true)

        val createdAt = if (!allMessages.isNullOrEmpty()) allMessages.first().createdAt
        else Timestamps.now().toString()

        when (fragmentType) {
            MessageFilter.SEARCH -> {
                val searchText = (requireActivity() as MessageActivity).binding.searchHeader.searchEditText.text.toString().trim()
                // The header text is parsed again on every page. A from:@name matching a known
                // member sends only the remaining text plus that member's uuid, while an unknown
                // name sends the whole text.
                val (users, remainingText) = mentionUsersOf(searchText)
                val matchedUser = users.firstOrNull()?.let { username -> mentionCandidates.find { it.username.equals(username, ignoreCase = true) } }
                viewModelLazy.value.dispatch(
                    CommunityIntent.SearchMessages(
                        createdAt = createdAt,
                        searchText = if (matchedUser != null) remainingText else searchText,
                        entityUid = entityUid,
                        channelUid = channelUid,
                        user = matchedUser?.uuid
                    )
                )
            }

            MessageFilter.MENTIONS -> {
                val time = if (useCurrentTime) Timestamps.now().toString() else createdAt
                viewModelLazy.value.dispatch(CommunityIntent.FetchMentions(createdAt = time))
            }

            MessageFilter.BOOKMARKS -> {
                val time = if (useCurrentTime) Timestamps.now().toString() else createdAt
                viewModelLazy.value.dispatch(CommunityIntent.FetchBookmarks(createdAt = time))
            }

            else -> {
                // A null or any other filter falls back to a plain search of the header text.
                viewModelLazy.value.dispatch(
                    CommunityIntent.SearchMessages(
                        createdAt = createdAt,
                        searchText = (requireActivity() as MessageActivity).binding.searchHeader.searchEditText.text.toString().trim(),
                        entityUid = entityUid,
                        channelUid = channelUid
                    )
                )
            }
        }

        Log.d("MentionSearchFragment", "fetchMessages called with createdAt: $createdAt")
    }

    /**
     * Uses the same cursor rule as fetchMessages and falls back to the current time, so in the
     * shown code it does not return null.
     */
    private fun getLastMessageTimestamp(): String? {
        val messages = messageAdapter?.messageList
            ?.filter { !it.isLoading && !it.isPlaceholder }
        return if (!messages.isNullOrEmpty()) messages.first().createdAt
        else Timestamps.now().toString()
    }

    /**
     * Handles a debounced query of three or more characters and restarts paging. Without a from:@
     * token, or with an unknown name, it runs performSearch on the whole text. With a known member
     * it dispatches directly, using the current time as the cursor when text remains and
     * getLastMessageTimestamp otherwise; these direct paths neither clear the shown rows nor set
     * lastQuery.
     */
    private fun searchUser(query: String) {
        reachedEnd = false
        val (users, remainingText) = mentionUsersOf(query)

        if (users.isEmpty()) {
            performSearch(query)
        } else {
            val username = users.first()
            val matchedUser = mentionCandidates.find { it.username.equals(username, ignoreCase = true) }

            if (matchedUser != null) {
                if (remainingText.isNotEmpty()) {
                    Log.d("MentionSearchFragment", "Username '$username' found with UUID: ${matchedUser.uuid}")

                    viewModelLazy.value.dispatch(CommunityIntent.SearchMessages(
                        createdAt = Timestamps.now().toString(),
                        searchText = remainingText,
                        entityUid = entityUid!!,
                        channelUid = channelUid!!,
                        user = matchedUser.uuid
                    ))
                } else {

                    Log.d("MentionSearchFragment", "Username '$username' found with UUID: ${matchedUser.uuid}")

                    viewModelLazy.value.dispatch(CommunityIntent.SearchMessages(
                        createdAt = getLastMessageTimestamp() ?: Timestamps.now().toString(),
                        searchText = "",
                        entityUid = entityUid!!,
                        channelUid = channelUid!!,
                        user = matchedUser.uuid
                    ))
                }
            } else {
                Log.d("MentionSearchFragment", "Username '$username' not found. Performing normal search.")
                performSearch(query)
            }
        }
    }

    /**
     * Uses a reversed vertical layout, so index 0 is drawn at the bottom; the adapter needs the
     * parent fragment to be a MessageFragment.
     */
    private fun setupRecyclerView() = with(binding.messagesRecyclerView) {
        visibility = View.VISIBLE
        layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false).apply {
            reverseLayout = true
            stackFromEnd = true
        }

        messageAdapter = MessageAdapter(
            requireActivity() as AppCompatActivity,
            parentFragment as MessageFragment,
            ArrayList(),
            selectedMessage = null,
            fragmentType = fragmentType,
            listener = this@MentionSearchFragment
        )
        adapter = messageAdapter

        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Fires on scroll state changes whenever the list can no longer scroll in the
                // positive direction.
                if (!recyclerView.canScrollVertically(1)) {
                    messageAdapter?.let {

                        // A trailing row with a null or empty uuid is removed first. Notifying at
                        // the new size addresses the removed index: with size 10, index 9 is
                        // removed and size 9 is notified.
                        if (it.messageList.isNotEmpty() && it.messageList.last().uuid.isNullOrEmpty()) {
                            it.messageList.removeAt(it.messageList.size - 1)
                            it.notifyItemRemoved(it.messageList.size)
                        }
                    }
                    loadMoreIfNeeded()
                }
            }
        })
    }

    /**
     * SEARCH waits for typing and only wires the listeners and the header; mentions and bookmarks
     * load their first page at once; any other value does nothing.
     */
    private fun setupByFragmentType() {

        when (fragmentType) {
            MessageFilter.SEARCH -> {
                setupSearchListeners()
                binding.progressLayout.root.visibility = View.GONE
                (activity as MessageActivity).showSearchHeader(true)
            }

            MessageFilter.MENTIONS, MessageFilter.BOOKMARKS -> {
                setComposeVisible(false)
                fetchMessages()
            }

            else -> {}
        }
    }

    /**
     * Called from the hint; the watchers then see the new text.
     */
    private fun prefillMentionPrefix() {
        (activity as MessageActivity).binding.searchHeader.searchEditText.apply {
            setText("from:@")
            setSelection(text.length)
        }
    }

    /**
     * Returns early while a page is loading, after an empty page, or when nothing is shown, so it
     * never requests a page for an empty list. The flag is set before the loader shows, and
     * fetchMessages is launched on the main dispatcher rather than run inside the scroll callback.
     */
    private fun loadMoreIfNeeded() {
        if (isLoadingMore || reachedEnd || messageAdapter?.messageList.isNullOrEmpty()) return
        isLoadingMore = true
        messageAdapter?.showLoader()
        CoroutineScope(Dispatchers.Main).launch {
            fetchMessages()
        }
    }

    /**
     * Public entry that reloads from the current time; the flag also keeps the overlay hidden
     * during this fetch.
     */
    fun refreshMessages() {
        useCurrentTime = true
        fetchMessages()
    }

    /**
     * Handles the bookmark state and the message state independently, so both can update in one
     * call. A Success hides loaders and empty views and shows the list; an empty page sets
     * reachedEnd and shows the mode's empty view only when it was not a load-more. An Error only
     * stops the progress indicators.
     */
    override fun render(viewState: CommunityViewState) {
        viewState.bookmarkState?.let { response ->
            when (response) {
                is BookmarkMessagesState.Success -> {
                    Progress.hide()

                    binding.noSearchResultLayout.root.visibility = View.GONE

                    binding.emptyMentionsView.visibility = View.GONE
                    binding.emptyStateView.visibility = View.GONE
                    messageAdapter?.hideLoader()
                    binding.progressLayout.root.visibility = View.GONE
                    (activity as MessageActivity).showLoading(false)
                    binding.messagesRecyclerView.visibility = View.VISIBLE
                    if (!response.data?.bookmarks.isNullOrEmpty()) {
                        showBookmarkResults(response)
                    } else {
                        reachedEnd = true

                        when {
                            fragmentType == MessageFilter.BOOKMARKS && !isLoadingMore -> binding.emptyBookmarksView.visibility = View.VISIBLE
                            fragmentType == MessageFilter.SEARCH && !isLoadingMore -> binding.noSearchResultLayout.root.visibility = View.VISIBLE
                        }
                        isLoadingMore = false
                    }

                    // A short page asks for more: with 8 items and count 8, the guards in
                    // loadMoreIfNeeded normally pass and another page is fetched, while count 40
                    // stops it. After an empty page, reachedEnd turns the call into a no-op.
                    if ((response.data?.bookmarks?.size ?: 0) < 15 && (response.data?.count ?: 0) < 15) loadMoreIfNeeded()

                    if (fragmentType == MessageFilter.SEARCH) {
                        // Analytics sees only the bookmarks' non-null messages.
                        trackSearchResult(ArrayList(response.data!!.bookmarks!!.filter { it.message != null }.mapNotNull { it.message }))
                    }
                }

                is BookmarkMessagesState.Error -> {
                    Progress.hide()

                    binding.progressLayout.root.visibility = View.GONE
                    (activity as MessageActivity).showLoading(false)
                    messageAdapter?.hideLoader()
                }

                is BookmarkMessagesState.Loading -> { }
            }
        }

        viewState.messagesState?.let { response ->
            when (response) {
                is MessagesState.Success -> {
                    Progress.hide()

                    binding.noSearchResultLayout.root.visibility = View.GONE

                    binding.emptyMentionsView.visibility = View.GONE
                    binding.emptyStateView.visibility = View.GONE
                    messageAdapter?.hideLoader()
                    binding.progressLayout.root.visibility = View.GONE
                    (activity as MessageActivity).showLoading(false)
                    binding.messagesRecyclerView.visibility = View.VISIBLE
                    if (!response.data?.messages.isNullOrEmpty()) {
                        showMentionResults(response)
                    } else {
                        reachedEnd = true

                        when {
                            fragmentType == MessageFilter.MENTIONS && !isLoadingMore -> { binding.emptyMentionsView.visibility = View.VISIBLE }
                            fragmentType == MessageFilter.SEARCH && !isLoadingMore -> { binding.noSearchResultLayout.root.visibility = View.VISIBLE }
                        }
                        isLoadingMore = false
                    }
                    // Same short-page rule as for bookmarks.
                    if ((response.data?.messages?.size ?: 0) < 15 && (response.data?.count ?: 0) < 15) loadMoreIfNeeded()
                    if (fragmentType == MessageFilter.SEARCH) {
                        trackSearchResult(response.data!!.messages)
                    }
                }

                is MessagesState.Error -> {
                    Progress.hide()

                    binding.progressLayout.root.visibility = View.GONE
                    (activity as MessageActivity).showLoading(false)
                    messageAdapter?.hideLoader()
                }

                is MessagesState.Loading -> { }
            }
        }
    }

    /**
     * Logs a click only in SEARCH mode, once performSearch has stored a query and a channel name
     * is known.
     */
    fun onSearchResultClicked(messageUuid: String) {
        if (fragmentType == MessageFilter.SEARCH && lastQuery != null && channelName != null) {
            Analytics2.logSearchResultClick(analyticsSource, lastQuery!!, channelName!!, messageUuid)
        }
    }

    /**
     * Inflates with the fragment's own layoutInflater without attaching; the container attaches
     * the returned root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentMentionSearchBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().configureStatusBar(binding.composeConstraintLayout, false)
        // EventBus rejects a second registration, so the check keeps a recreated view from
        // registering twice; unregistering waits until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        readArguments()

        // The adapter is built before setupByFragmentType may start a fetch whose result fills it.
        setupRecyclerView()
        setupByFragmentType()
        setupComposeContent()

        // An empty search field in SEARCH mode opens on the hint panel instead of the list.
        if ((requireActivity() as MessageActivity).binding.searchHeader.searchEditText.text.toString().trim().isEmpty()
            && fragmentType == MessageFilter.SEARCH) setComposeVisible(true)
    }

    /**
     * Delivered on the main thread; the parent MessageFragment applies the reaction to this
     * fragment's adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketReactionEvent(reaction: Reaction) {
        (parentFragment as MessageFragment).updateReaction(reaction, messageAdapter)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
