/*
 * Shows the community screen by inflating a data-bound overlay layout, labelling it with a
 * localized string, and hosting a discussions feed as a child fragment inside the layout's frame
 * container. onCreateView must assign the binding before onViewCreated reads it.
 */
package app.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import app.databinding.OverlayLayoutBinding
import app.resources.IdRes
import app.resources.LayoutRes
import app.resources.StringRes

import com.galridex.reader.fragments.DiscussionsFeedFragment

/**
 * A simple [Fragment][androidx.fragment.app.Fragment] subclass.
 * Use the [CommunityFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CommunityFragment : BaseSessionFragment() {
    /**
     * Reading this before onCreateView has run throws, because it is lateinit.
     */
    public lateinit var binding: OverlayLayoutBinding

    /**
     * Passes false for attachToRoot because the fragment manager attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Obtain binding from the inflated layout
        binding = DataBindingUtil.inflate(
            inflater,
            LayoutRes.fragment_community,
            container,
            false
        )
        // return the inflated layout
        return binding.root
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.overlayText.text = appLevel.getLocalizedString(StringRes.community, "community")

        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Uses the child fragment manager so the feed's lifecycle follows this fragment. Replace
        // removes any feed already in the container, so each new view gets exactly one.
        transaction.replace(IdRes.frame_container, DiscussionsFeedFragment())
        transaction.commit()
    }

    companion object {
        /**
         * Takes no arguments, so it just constructs the fragment.
         */
        fun newInstance(): CommunityFragment {
            return CommunityFragment()
        }
    }
}
