/*
 * Shows the meeting's polls as a list, or an empty-state message when there are none.
 * onViewCreated looks up the views, registers a polls listener and draws the current polls, and
 * every later listener event redraws through the same showPolls. The create button is live only
 * for participants whose permissions allow creating polls, and it opens a bottom sheet. The
 * header's close button stays hidden until a host calls setCloseClickListener.
 */
package app.polls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.polls2.Poll
import app.polls2.PollsView
import tokens.DesignTokens
import app.uikit.ChatRegistry
import com.galridex.reader.R.dimen as Dimens
import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import utils.AttributeReader
import com.mireto.realtimekit.ui.view.button.RtkButton

class PollsFragment : Fragment() {
	private lateinit var pollsRecyclerView: RecyclerView

	private lateinit var createPollButton: RtkButton
	private lateinit var pollsAdapter: PollsAdapter

	private lateinit var noActivePollsTextView: TextView
	private lateinit var closeButton: View

	/**
	 * Lazy, so ChatRegistry is not read until the fragment first uses it in onViewCreated, not
	 * when the fragment is constructed.
	 */
	private val viewModel by lazy { ChatRegistry.uiKitManager.meeting }
	/**
	 * One instance is kept so that the same object can be passed to both add and remove.
	 */
	private val pollListener = PollsListener()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return inflater.inflate(LayoutIds.fragment_rtk_polls, container, false)
	}

	override fun onDestroy() {
		super.onDestroy()
		viewModel.removePollsEventListener(pollListener)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		initHeader(view)

		viewModel.addPollsEventListener(pollListener)
		// This must run before showPolls, which uses the adapter and views set up here.
		initPollsViews(view)
		setCreatePollButtonIcon(ThemeProvider.designTokens)
		showPolls(viewModel.pollsService.getPolls())
		ChatRegistry.uiKitManager.markPollsSeen()
	}

	private fun setCreatePollButtonIcon(designTokens: DesignTokens) {
		createPollButton.applyDesignTokens(designTokens)
	}

	/**
	 * For an empty list, the adapter is not updated, so it still holds its previous items while
	 * hidden. The list is copied into a new ArrayList rather than handing over the caller's list.
	 */
	private fun showPolls(polls: List<Poll>) {
		if (polls.isEmpty()) {
			noActivePollsTextView.visibility = View.VISIBLE
			pollsRecyclerView.visibility = View.GONE
		} else {
			noActivePollsTextView.visibility = View.GONE
			pollsRecyclerView.visibility = View.VISIBLE
			pollsAdapter.submitList(ArrayList(polls))
		}
	}

	private fun initPollsViews(view: View) {
		pollsRecyclerView = view.findViewById(ViewIds.polls_list)
		createPollButton = view.findViewById(ViewIds.polls_button_create_poll)
		noActivePollsTextView = view.findViewById(ViewIds.polls_text_view_no_polls)
		pollsAdapter = PollsAdapter()
		pollsRecyclerView.adapter = pollsAdapter
		pollsRecyclerView.addItemDecoration(
			PollsSpacingDecoration(
				resources.getDimensionPixelSize(
					Dimens.rtk_vertical_spacing_polls,
				),
			),
		)

		// Only participants allowed to create polls get an active button
		if (viewModel.selfService.permissions.polls.canCreate) {
			AttributeReader.show(createPollButton)
			createPollButton.setOnClickListener {
				showCreatePollSheet()
			}
		} else {
			// Hiding the button and also disabling it keeps it from reacting to clicks.
			AttributeReader.hide(createPollButton)
			createPollButton.isEnabled = false
		}
	}

	private fun initHeader(view: View) {
		view.findViewById<TextView>(ViewIds.header_text_view_title).text = "Polls"
		closeButton = view.findViewById(ViewIds.header_button_close)
		// The close button starts hidden; setCloseClickListener makes it visible.
		AttributeReader.hide(closeButton)
	}

	private fun showCreatePollSheet() {
		val fragment = CreatePollBottomSheet()
		fragment.show(childFragmentManager, "RtkCreatePollBottomSheet")
	}

	private inner class PollsListener : PollsView {
		override fun onPollAdded(poll: Poll) {
			super.onPollAdded(poll)
			// The poll argument is not used; the full list is fetched again from the service.
			this@PollsFragment.showPolls(viewModel.pollsService.getPolls())
		}

		override fun showPolls(pollMessages: List<Poll>) {
			super.showPolls(pollMessages)
			// The this@PollsFragment qualifier is needed, because an unqualified call would
			// resolve to this listener's own showPolls and call itself.
			this@PollsFragment.showPolls(pollMessages)
		}
	}

	fun hideHeader() {
		// Because view is read with a safe call, this does nothing if the view has not been
		// created yet or has already been destroyed.
		view?.findViewById<View>(ViewIds.polls_header)?.let { AttributeReader.hide(it) }
	}

	/**
	 * closeButton is assigned in initHeader, so calling this before onViewCreated throws an
	 * uninitialized-property error.
	 */
	fun setCloseClickListener(onClick: () -> Unit) {
		AttributeReader.show(closeButton)
		closeButton.setOnClickListener {
			onClick.invoke()
		}
	}
}
