/*
 * Lists a channel's members in a RecyclerView backed by an activity-scoped ChannelViewModel.
 * onViewCreated builds the adapter first, then sends a LoadMembers event. renderState later
 * dismisses progress on success or error and appends loaded members to the adapter. Reaching the
 * bottom of the list shows a loading footer and sets isLoadingMore, which the next Success event
 * clears.
 */
package app.community.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attachment.Progress
import core.AsyncEvent
import core.BaseFragment
import core.ChannelViewModel
import core.ChannelViewState
import core.ChannelEvent
import core.SuggestionsState
import app.attachment.ChannelUtils
import com.galridex.reader.community.MemberDetails
import common.LogTag
import app.community.adapters.MemberListAdapter
import app.res.LayoutRes
import app.time.Timestamp
import bindings.FragmentMembersBinding
import com.galridex.reader.community.ChannelModel

class MembersFragment : BaseFragment<ChannelViewState, ChannelEvent, ChannelViewModel>() {

    companion object {
        fun newInstance(channelModel: ChannelModel): MembersFragment {
            val args = Bundle()
            args.putParcelable("CHANNEL", channelModel)
            val fragment = MembersFragment()
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var binding: FragmentMembersBinding

    /**
     * Guards the bottom-scroll trigger so it fires once until onMessagesLoaded resets it.
     */
    private var isLoadingMore = false
    private var isEndReached = false
    private var adapter: MemberListAdapter? = null
    /**
     * Last member list handed to the adapter; comparing against it keeps a repeated state from
     * adding the same members twice.
     */
    private var renderedMembers: Any? = null

    private val TAG = "MembersFragment"

    /**
     * Scoped to the activity, so this view model is shared with other fragments of the same
     * activity.
     */
    override val viewModel: ChannelViewModel by activityViewModels()

    override fun renderState(viewState: ChannelViewState) {
        when (val asyncEvent = viewState.asyncEvent) {
            is AsyncEvent.Success -> {
                // Progress is dismissed on both success and error; Loading and null leave it as it
                // is.
                Progress.dismiss()
                onMessagesLoaded(asyncEvent)
            }

            is AsyncEvent.Loading -> {}

            is AsyncEvent.Error -> {
                Progress.dismiss()
            }

            null -> {}
        }
        // The channel's members, as the view model loaded them.
        val members = (viewState.loadState as? SuggestionsState.Loaded)?.members
        // Before setupRecyclerView the adapter is null, so the members are neither added nor
        // recorded, and a later render can still add them.
        if (adapter != null && members != null && members != renderedMembers) {
            renderedMembers = members
            // Every member of a list that differs from the last one is appended; nothing is
            // removed from the adapter.
            members.forEach { adapter?.addMember(MemberDetails(it)) }
        }
    }


    private fun logFetchMessages() {
        Log.d(
            TAG,
            "fetchMessages: " + Timestamp.now()
        )
    }

    private fun setupRecyclerView() {

        val layoutManager = LinearLayoutManager(requireActivity())
        binding.rvMembers.layoutManager = layoutManager

        adapter = MemberListAdapter(requireActivity() as AppCompatActivity, ArrayList())
        // A fresh adapter starts empty, so clearing the record lets the current list be added to
        // it again.
        renderedMembers = null
        binding.rvMembers.adapter = adapter

        binding.rvMembers.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // canScrollVertically(1) is false once the list cannot move further down, which
                // means the bottom has been reached.
                if (!recyclerView.canScrollVertically(1)) {

                    if (!isLoadingMore && !isEndReached) {
                        Log.d(
                            LogTag.tagOf(this),
                            "onScrollStateChanged: TOP"
                        )

                        isLoadingMore = true
                        adapter?.showLoading()
                        logFetchMessages()
                    }
                }

            }
        })

    }

    /**
     * Ends a load: hides the footer and re-arms the bottom-scroll trigger.
     */
    private fun onMessagesLoaded(event: AsyncEvent.Success<Boolean>) {
        adapter?.hideLoading()
        isLoadingMore = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, LayoutRes.fragment_members, container, false)
        // The binding is inflated before super runs, and the binding root, not super's result, is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val channelModel = arguments?.getParcelable<ChannelModel>("CHANNEL")

        setupRecyclerView()
        logFetchMessages()
        // Both the current entity's uuid and the channel id may be null when they are passed to
        // LoadMembers.
        viewModel.processEvent(ChannelEvent.LoadMembers(ChannelUtils.currentEntity()?.uuid, channelModel?.id))
    }

}
