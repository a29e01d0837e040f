/*
 * Hosts the library screen: onCreateView inflates the data-bound layout, and onViewCreated then
 * picks one of two layouts from the stored "UIConfig"/"leftSidebar" flag. With the flag on, a
 * sidebar shows a tab pager with two localized tabs. Otherwise a top bar shows and a
 * ReaderFragment is placed in a child container. The view fields are filled only in onViewCreated,
 * so nothing may read them before it runs. Every toolbar button opens another activity, and the
 * search screen is given the selected tab index.
 */
package app.store

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.databinding.DataBindingUtil
import app.databinding.LibraryFragmentBinding
import com.galridex.reader.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.ArchiveCoursesActivity
import com.galridex.reader.activity.LibrarySearchActivity
import com.galridex.reader.activity.RedeemCouponActivity
import com.galridex.reader.core.AnnotationsActivity
import com.galridex.reader.fragments.ReaderFragment
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.enableEdgeToEdge
import adapter.TabsPagerAdapter

class LibraryFragment : BaseSessionFragment() {
    /**
     * Assigned in onCreateView; because it is lateinit, any read before that throws.
     */
    lateinit var binding: LibraryFragmentBinding
    lateinit var searchButton: AppCompatImageButton

    /** The search bar, shown by ReaderFragment in place of the title once the list is long. */
    @JvmField var searchLayout: View? = null
    /**
     * Set together with searchLayout in onViewCreated and null until then.
     */
    @JvmField var titleLayout: View? = null
    lateinit var redeemCouponButton: AppCompatImageButton

    companion object Factory {
        fun newInstance(): LibraryFragment {
            return LibraryFragment()
        }
    }

    /**
     * Used only for the top-bar layout. It sets the title text and icon, hides the pager and shows
     * the frame. It then replaces whatever sits in frame_container with a new ReaderFragment
     * through the child fragment manager, so the reader is tied to this fragment's lifecycle.
     */
    private fun showLibraryContent() {
        binding.tvTitle.text = ApplicationLevel.getInstance().getLocalizedString(R.string.library, "library")
        binding.tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bottom_library, 0, 0, 0)
        binding.pagerLayout.visibility = View.GONE
        binding.frameLayout.visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .replace(R.id.frame_container, ReaderFragment())
            .commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment framework adds the returned root view to the
        // container itself.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_library,
            container,
            false
        )
        return binding.root
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().enableEdgeToEdge(binding.llMain, false)
        binding.tvTitle.text = appLevel.getLocalizedString(R.string.library, "library")
        searchButton = binding.btnSearch
        searchLayout = binding.searchLayout
        titleLayout = binding.titleLayout
        redeemCouponButton = binding.btnRedeemCoupon
        // The default is true, so the coupon button is hidden only when the stored value is
        // explicitly false and stays visible when it was never stored.
        if (!sessionUtility.getBoolean("accessCodeSupport", true)) {
            binding.btnRedeemCoupon.visibility = View.GONE
        }
        // The default is false, so a missing config entry gives the top bar with ReaderFragment
        // rather than the tabbed sidebar.
        if (sessionUtility.getConfigBoolean("UIConfig", "leftSidebar", false)) {
            binding.sidebarLayout.visibility = View.VISIBLE
            binding.topBarLayout.visibility = View.GONE
            val titleList = arrayListOf(
                appLevel.getLocalizedString(R.string.courses, "courses"),
                appLevel.getLocalizedString(R.string.live_sessions, "live_sessions"),
            )
            // The adapter receives the two localized titles, and setupWithViewPager then builds
            // the tabs from the pager's adapter.
            val pagerAdapter = TabsPagerAdapter(childFragmentManager, titleList)
            binding.viewPager.adapter = pagerAdapter
            binding.tabLayout.setupWithViewPager(binding.viewPager)
        } else {
            binding.sidebarLayout.visibility = View.GONE
            binding.topBarLayout.visibility = View.VISIBLE
            showLibraryContent()
        }
        // Bound after either branch, so the buttons get listeners whichever layout is shown.
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.btnRedeemCoupon.setOnClickListener { onRedeemClick(it) }
        binding.btnArchive.setOnClickListener { onArchiveClick(it) }
        binding.btnSearch.setOnClickListener { onSearchClick(it) }
        // The search bar and the search button open the same screen.
        binding.searchLayout.setOnClickListener { onSearchClick(it) }
        binding.btnBookmarks.setOnClickListener { onBookmarksClick(it) }
    }


    /**
     * The extra is the tab index selected at click time; in the top-bar layout this class sets up
     * no tabs.
     */
    private fun onSearchClick(it: View?) {
        startActivity(
            Intent(requireActivity(), LibrarySearchActivity::class.java).putExtra(
                BundleKeys.TAB_POSITION,
                binding.tabLayout.selectedTabPosition
            )
        )
    }

    private fun onBookmarksClick(view: View?) {
        startActivity(Intent(requireActivity(), AnnotationsActivity::class.java))
    }

    private fun onArchiveClick(view: View?) {
        startActivity(Intent(requireActivity(), ArchiveCoursesActivity::class.java))
    }

    private fun onRedeemClick(view: View?) {
        startActivity(Intent(requireActivity(), RedeemCouponActivity::class.java))
    }
}
