/*
 * Bottom-anchored, full-width dialog that lists a message's reactions in tabs. onViewCreated
 * groups the reactions from the "MESSAGE" argument into a map from tab key to reaction list. It
 * hands that map to a TabPagerAdapter wrapped in a WrappedPagerAdapter and links the tab layout to
 * the pager. Window size and background are set in onCreateDialog and again in onStart.
 */
package app.community.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.R
import app.community.adapters.TabPagerAdapter
import bindings.TabPagerBinding
import com.galridex.reader.community.MessageModel
import com.galridex.reader.community.Reaction
import pager.WrappedPagerAdapter

class ReactionsDialogFragment : DialogFragment() {

    private lateinit var pagerAdapter: TabPagerAdapter
    private lateinit var wrappedAdapter: WrappedPagerAdapter
    lateinit var binding: TabPagerBinding

    companion object {
        fun newInstance(messageModel: MessageModel): ReactionsDialogFragment {
            val bundle = Bundle()
            bundle.putParcelable("MESSAGE", messageModel)
            val fragment = ReactionsDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before the dialog's content is set, so it belongs here rather
        // than in onStart.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // Set layout params to match screen width
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Set background to transparent so only content is visible
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.attributes?.gravity = Gravity.BOTTOM
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_all_reactions,container,
            false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The window size and transparent background are applied again once the dialog has started
        // and its content view is in place.
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog.window!!.setLayout(width, height)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val messageModel = arguments?.getParcelable<MessageModel>("MESSAGE")
        val messageReactionsToDisplay = HashMap<String, ArrayList<Reaction>>()
        // Group reactions per "type^^^value" key; "All" collects every reaction
        messageModel?.reactions?.forEach {
            // reactionType is asserted non-null, so a reaction without one throws here. For
            // example, reactions A and B with type t and value v, plus C with type u and value w,
            // end as t^^^v to [A, B], u^^^w to [C] and "All" to [A, B, C].
            val key = "${it.reactionType!!}^^^${it.reactionValue}"
            val value = (messageReactionsToDisplay[key] ?: arrayListOf())
            value.add(it)
            messageReactionsToDisplay[key] = value

            val value2 = (messageReactionsToDisplay["All"] ?: arrayListOf())
            value2.add(it)
            messageReactionsToDisplay["All"] = value2
        }

        // childFragmentManager ties the fragments of the tab pages to this dialog rather than to
        // the activity.
        pagerAdapter = TabPagerAdapter(childFragmentManager)
        wrappedAdapter = WrappedPagerAdapter(pagerAdapter)
        wrappedAdapter.setInfiniteCount(1)
        binding.viewPager.run {
            adapter = wrappedAdapter
        }
        // The wrapper is attached to the pager before the tab data is set, and refresh is then
        // called on the wrapper after the data changes.
        pagerAdapter.setTabData(messageReactionsToDisplay)
        wrappedAdapter.refresh()
        binding.tabLayout.setUpWithViewPager(binding.viewPager)
        // The starting offset is applied only on a fresh start, so a recreated dialog keeps the
        // pager position restored from its saved state.
        if (savedInstanceState == null) {
            binding.tabLayout.setCurrentItem(binding.viewPager.getOffsetAmount(), false)
        }
    }
}
