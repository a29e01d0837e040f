/*
 * Hosts the community screen: a toolbar title, then either a two-tab pager (chat and forum) when
 * the session enables "discussion", or the chat slot alone in a frame. The chat slot holds a
 * CommunityChannelFragment for a logged-in user and a LockedCommunityFragment otherwise. Whichever
 * chat fragment is created or restored is kept in communityFragment, so the audio-room views can
 * reach its messageFragment. Tab titles are restyled on every selection change with a bolder font
 * and the primary color. When the audio-room feature is on, the channel LiveData decides whether
 * the headphone animation or the admin-only button shows.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import api2.CommunityManager
import chat.CommunityChannelFragment
import com.google.android.material.tabs.TabLayout
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.fragments.DiscussionsFeedFragment
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.enableEdgeToEdge
import app.databinding.CommunityActivityBinding
import fonts.TypefaceLoader
import res.ColorRes
import com.galridex.reader.R.layout as Layouts
import res.StringRes
import app.store.LockedCommunityFragment
import com.galridex.reader.R.color as Colors
import com.galridex.reader.R.font as FontResources
import ui.Ids

/**
 * Silences the deprecation warnings for systemUiVisibility, statusBarColor and the single-argument
 * FragmentPagerAdapter constructor used below.
 */
@Suppress("DEPRECATION")
class CommunityActivity : BaseActivity() {

    private lateinit var binding: CommunityActivityBinding

    /**
     * Localized tab titles, index 0 for chat and 1 for forum. The pager adapter and the tab
     * styling both index into this array, so it must be filled before setupContent runs.
     */
    private lateinit var titles: Array<String>
    /**
     * Holds the intent extras only when the activity was opened with IS_NOTIFICATION true.
     * Otherwise it stays null and the chat fragment is created without them.
     */
    private var pendingExtras: Bundle? = null
    /**
     * The live chat fragment. It is set when createCommunityFragment builds one and again when the
     * pager restores one. It stays null for a logged-out user, and then the audio-room clicks do
     * nothing.
     */
    private var communityFragment: CommunityChannelFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dark status-bar icons, to suit the light primary-95 status bar color set on the next
        // line.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = ContextCompat.getColor(this, Colors.colorPrimary95)

        binding = CommunityActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        enableEdgeToEdge(binding.rootLayout, false)

        titles = arrayOf(
            mApp.getSpString(StringRes.chat, "chat"),
            mApp.getSpString(StringRes.forum, "forum")
        )

        // Check if opened from notification
        if (intent.getBooleanExtra("IS_NOTIFICATION", false)) {
            // Must run before setupContent, which hands pendingExtras to the chat fragment it
            // creates.
            pendingExtras = intent.extras
        }

        setupContent()
        // The click listeners look up communityFragment only at click time, so they work however
        // the fragment was created.
        setupClickListeners()
        setupAudioRoom()
    }

    private fun setupContent() {
        AppUtils.setToolbarTitleWithIcon(this, ApplicationLevel.getInstance().getSpString(StringRes.community, "community"), 0)

        // The "discussion" feature flag chooses between the tabbed layout and the single frame.
        val hasDiscussion = mSessionUtility.isFeatureEnabled("discussion")

        if (hasDiscussion) {
            binding.pagerLayout.visibility = View.VISIBLE
            binding.frameContainer.visibility = View.GONE
            setupViewPager()
        } else {
            // No discussion — show community chat directly
            binding.pagerLayout.visibility = View.GONE
            binding.frameContainer.visibility = View.VISIBLE

            // This local shadows the field; createCommunityFragment has already stored a chat
            // fragment in communityFragment.
            val communityFragment = createCommunityFragment()
            supportFragmentManager.beginTransaction()
                .replace(Ids.frame_container, communityFragment)
                .commit()
        }
    }

    private fun setupViewPager() {
        // No adapter or listeners are attached once the activity is finishing.
        if (isFinishing) {
            return
        }
        val mPagerAdapter = CommunityPagerAdapter(supportFragmentManager, this)

        binding.viewPager.adapter = mPagerAdapter
        // With two pages and a limit of 2, both pages stay alive, so swiping to the forum does not
        // destroy the chat fragment.
        binding.viewPager.offscreenPageLimit = 2

        // setupWithViewPager builds the tabs from getPageTitle, so both tabs exist before
        // addCustomTab restyles them.
        binding.tabs.setupWithViewPager(binding.viewPager)

        // Initial styling: tab 0 starts selected and tab 1 unselected. The listener below takes
        // over after that.
        addCustomTab(0, FontResources.inter_semibold_600, ColorRes.colorPrimary40)
        addCustomTab(1, FontResources.inter_medium_500, ColorRes.colorNeutral20)

        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                styleTabTitles(tab.position, FontResources.inter_semibold_600, ColorRes.colorPrimary40)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                styleTabTitles(tab.position, FontResources.inter_medium_500, ColorRes.colorNeutral20)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // no-op
            }
        })

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // no-op
            }

            // Records one analytics event per page change: position 0 counts as chat and any other
            // position as the forum.
            override fun onPageSelected(position: Int) {
                if (position == 0)
                    AnalyticsTracker.trackChatOpened()
                else
                    AnalyticsTracker.trackForumOpened()
            }

            override fun onPageScrollStateChanged(state: Int) {
                // no-op
            }
        })
    }

    /**
     * A fixed two-page adapter: page 0 is the chat slot and page 1 the discussions feed.
     */
    private class CommunityPagerAdapter(
        fm: FragmentManager,
        private val activity: CommunityActivity
    ) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int = 2

        /**
         * The FragmentManager can hand back an already existing fragment without calling getItem,
         * for example after recreation. The reference is recaptured here so communityFragment
         * keeps pointing at the live instance.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            if (item is CommunityChannelFragment) activity.communityFragment = item
            return item
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Either a chat fragment or a locked fragment, depending on login.
                0 -> activity.createCommunityFragment()
                1 -> DiscussionsFeedFragment()
                else -> DiscussionsFeedFragment()
            }
        }

        /**
         * getCount keeps positions at 0 and 1, so the titles array is never indexed past its two
         * entries.
         */
        override fun getPageTitle(position: Int): CharSequence = activity.titles[position]
    }

    /**
     * Walks the tab's view and restyles every TextView child in it. It returns quietly if no tab
     * exists at that position.
     */
    private fun styleTabTitles(selectedPosition: Int, fontRes: Int, colorRes: Int) {
        val tabStrip = binding.tabs.getTabAt(selectedPosition)?.view ?: return
        for (i in 0 until tabStrip.childCount) {
            val child = tabStrip.getChildAt(i)
            if (child is TextView) {
                styleTabTitle(child, selectedPosition, fontRes, colorRes)
            }
        }
    }

    /**
     * Sets the text, font and color on view, then installs it as the custom view of the tab at
     * position. That tab must exist, because getTabAt is forced non-null.
     */
    private fun styleTabTitle(view: TextView, position: Int, fontRes: Int, colorRes: Int) {
        view.text = titles[position]
        view.typeface = TypefaceLoader.getTypeface(this@CommunityActivity, fontRes)
        view.setTextColor(ContextCompat.getColor(this@CommunityActivity, colorRes))
        binding.tabs.getTabAt(position)!!.customView = view
    }

    /**
     * Both views start hidden and stay hidden unless the communityAudioRoomEnabled flag is on.
     */
    private fun setupAudioRoom() {
        binding.headphoneAnim.visibility = View.GONE
        binding.audioRoomButton.visibility = View.GONE

        if (!mSessionUtility.isFeatureEnabled("communityAudioRoomEnabled")) return

        // The observer is bound to this activity's lifecycle, so updates stop when the activity is
        // destroyed.
        CommunityManager.getChannelLiveData().observe(this) { ChannelInfoModel ->
            updateAudioRoomVisibility(ChannelInfoModel)
        }
    }

    private fun updateAudioRoomVisibility(ChannelInfoModel: ChannelModel) {
        // A null isAudioRoomActive counts as inactive. An active room shows the headphone
        // animation to everyone. Otherwise only role "admin" gets the button, and for other users
        // both views are hidden.
        if (ChannelInfoModel.isAudioRoomActive == true) {
            binding.headphoneAnim.visibility = View.VISIBLE
            binding.audioRoomButton.visibility = View.GONE
        } else if (ChannelInfoModel.role == "admin") {
            binding.audioRoomButton.visibility = View.VISIBLE
            binding.headphoneAnim.visibility = View.GONE
        } else {
            binding.headphoneAnim.visibility = View.GONE
            binding.audioRoomButton.visibility = View.GONE
        }
    }

    private fun setupClickListeners() {
        binding.audioRoomButton.setOnClickListener {
            // Both views do the same thing. Nothing happens when there is no chat fragment or no
            // messageFragment yet.
            communityFragment?.messageFragment?.startRecording()
        }

        binding.headphoneAnim.setOnClickListener {
            communityFragment?.messageFragment?.startRecording()
        }
    }

    /**
     * A logged-out user gets a LockedCommunityFragment and communityFragment is left unchanged. A
     * chat fragment receives pendingExtras and is stored as communityFragment.
     */
    private fun createCommunityFragment(): Fragment {
        return if (mSessionUtility.isLoggedIn()) {
            CommunityChannelFragment.newInstance(pendingExtras).also {
                communityFragment = it
            }
        } else {
            LockedCommunityFragment()
        }
    }

    /**
     * Inflates a new tab TextView without a parent and hands it to styleTabTitle, which attaches
     * it to the tab at position.
     */
    private fun addCustomTab(position: Int, fontRes: Int, colorRes: Int) {
        val inflater = LayoutInflater.from(this)
        val tabTextView = inflater.inflate(Layouts.custom_tab, null) as TextView
        styleTabTitle(tabTextView, position, fontRes, colorRes)
    }
}
