package app.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import app.databinding.LockedCommunityBinding
import app.resources.LayoutRes
import app.resources.StringRes

import com.galridex.reader.utility.AnalyticsTracker

/**
 * A fragment shown when the community is locked, inviting the user to become a member.
 */
class LockedCommunityFragment : BaseSessionFragment() {
    public lateinit var binding: LockedCommunityBinding

    /**
     * Inflates the layout for this fragment and initializes the binding.
     *
     * @param inflater The LayoutInflater instance.
     * @param container The ViewGroup container for the layout.
     * @param savedInstanceState The instance state of this fragment.
     *
     * @see LayoutRes.fragment_community_locked
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
    // Obtain binding from the inflated layout
        binding = DataBindingUtil.inflate(
            inflater,
            LayoutRes.fragment_community_locked,
            container,
            false
        )
        // The root view of the inflated layout
        return binding.root
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Texts are set here rather than in onCreateView because the binding is assigned only
        // there and views exist only after it returns.
        binding.titleText.text = appLevel.getLocalizedString(StringRes.want_to_participate_in_this_conversation, "want_to_participate_in_this_conversation")
        binding.descriptionText.text = appLevel.getLocalizedString(StringRes.join_any_community_to_chat_or_ask_your_questions, "join_any_community_to_chat_or_ask_your_questions")
        binding.joinButton.text = appLevel.getLocalizedString(StringRes.become_a_member, "become_a_member")
        binding.joinButton.setOnClickListener { this.onJoinClick(it)  }
    }

    /**
     * Handles the click event when the user taps the "Join" button.
     *
     * Opens a MembershipBottomSheet for the community dashboard and
     * tracks the event.
     *
     * @param v The view that was clicked.
     */
    private fun onJoinClick(v: View) {
        // The "community_dashboard" key passed to the sheet is the same one sent to analytics
        // below.
        val sheet = MembershipBottomSheet.newInstance("community_dashboard")
        // The sheet goes on the activity's manager, so it outlives this fragment. getTag on a
        // sheet not yet added returns null, so it is shown without a tag.
        sheet.show(requireActivity().supportFragmentManager, sheet.getTag())
        // The event is tracked after show is requested, whether or not the sheet is later
        // dismissed.
        AnalyticsTracker.Companion.trackEvent("community_dashboard")
    }

    companion object
}
