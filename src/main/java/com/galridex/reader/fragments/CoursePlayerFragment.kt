/*
 * Hosts the course or item area under the video in ExoPlayerActivity. It reads the host activity's
 * intent to choose one of three modes (HLS stream, course item or standalone item), and that mode
 * decides whether a discussion and description tab pager is built and shown. Watch progress comes
 * from the activity-scoped WatchTimeViewModel and switches the view between a progress ring
 * showing minutes used and a help message once the limit is reached. Intent extras are read in
 * onCreateView, before onViewCreated binds listeners, because the avatar URL and the web sheet
 * both use the item and course IDs those extras set. Tab fragments get the same IDs and the sample
 * and download flags through their argument bundles.
 */
package com.galridex.reader.fragments

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import app.catalog.WatchTimeViewModel
import databinding.CoursePlayerBinding
import resources.ColorRes
import resources.StringRes
import app.store.BaseSessionFragment
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.utility.AvatarBotHelper
import com.galridex.reader.utility.DownloadTracker
import com.galridex.reader.utility.ViewStyler

class CoursePlayerFragment : BaseSessionFragment() {
    lateinit var binding: CoursePlayerBinding

    /**
     * At most one of isCourseMode and isHls becomes true, and readIntentExtras makes that choice;
     * both false means a standalone item with no tabs.
     */
    private var isCourseMode: Boolean = false
    private var isHls: Boolean = false
    var sample: Boolean = false
        private set

    var itemDownloaded: Boolean = false
        private set

    private lateinit var exoPlayerViewModel: WatchTimeViewModel
    lateinit var exoPlayerActivity: ExoPlayerActivity

    /**
     * Starts as true, so discussion stays on unless the intent carries ALLOW_DISCUSSION set to
     * false; it also sets the tab count and the position mapping in TabsAdapter.
     */
    var allowDiscussion: Boolean = true
        private set
    var itemId: String = ""
        private set
    var courseId: String = ""
        private set
    private var itemTitle: String? = null
    private var courseName = ""
    private var moduleName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CoursePlayerBinding.inflate(inflater, container, false)
        // Scoped to the activity rather than this fragment, so this is the same view model
        // instance the player activity works with.
        exoPlayerViewModel = ViewModelProvider(requireActivity())[WatchTimeViewModel::class.java]
        // Throws ClassCastException under any other host activity; readIntentExtras on the next
        // line depends on this field being set.
        exoPlayerActivity = activity as ExoPlayerActivity
        readIntentExtras()
        return binding.rootLayout
    }

    fun updateLayoutForOrientation() {
        // Portrait shows the title, and shows tabs and pager only in course or HLS mode; landscape
        // hides all three.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isCourseMode || isHls) {
                binding.tabs.visibility = View.VISIBLE
                binding.vpPager.visibility = View.VISIBLE
            } else {
                binding.vpPager.visibility = View.GONE
                binding.tabs.visibility = View.GONE
            }
            binding.courseTitle.visibility = View.VISIBLE
        } else {
            binding.vpPager.visibility = View.GONE
            binding.tabs.visibility = View.GONE
            binding.courseTitle.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
        // The avatar button is hidden for HLS playback or when the helper reports it unavailable;
        // otherwise it gets a white circular border and is shown.
        if (isHls || AvatarBotHelper.isAvatarUnavailable(sessionUtility)) {
            binding.ivAvatarBot.visibility = View.GONE
        } else {
            ViewStyler.applyCircularBorder(binding.ivAvatarBot,50,2,Color.WHITE)
            binding.ivAvatarBot.visibility = View.VISIBLE
        }
    }

    private fun bindListeners() {
        // Resolved once, at bind time, using the itemId already read from the intent; every later
        // tap reuses this value.
        val avatarUrl = AvatarBotHelper.getAvatarUrlAndTrack(appLevel, appLevel.sessionUtility, itemId)
        binding.ivAvatarBot.setOnClickListener {
            showWebViewSheet(avatarUrl,it)
        }

        // Observing with viewLifecycleOwner ties the observer to the view, so it stops when the
        // view is destroyed and a recreated view registers a fresh one.
        exoPlayerViewModel.getWatchedDuration().observe(viewLifecycleOwner) { onProgressChanged(it) }
    }

    /**
     * Opens the sheet on the activity's fragment manager with the course and item details read
     * from the intent; the tapped view is not used.
     */
    private fun showWebViewSheet(url: String?, view: View) {
        WebViewBottomSheet.newInstance(
            url,
            courseId,
            itemId,
            courseName,
            itemTitle,
            moduleName
        )
            .show(requireActivity().supportFragmentManager, "WebViewBottomSheet")
    }

    /**
     * Chooses one of three states from the current minute and the limit. A limit of 0.0 hides both
     * the message and the progress row, a value below the limit shows progress, and a value at or
     * past it shows help. With a limit of 30.0, for example, 29.9 shows progress and 30.0 shows
     * the help message.
     */
    private fun onProgressChanged(currentMinute: Double) {
        // Throws if the limit LiveData has no value yet when progress arrives.
        val watchMinuteLimit = exoPlayerViewModel.getMaxWatchDuration().value!!
        if (watchMinuteLimit == 0.0) {
            binding.txtWatchMsg.visibility = View.GONE
            binding.llWatchProgress.visibility = View.GONE
        } else if (currentMinute < watchMinuteLimit) {
            showWatchLimitProgress(currentMinute)
        } else {
            showHelpMessage()
        }
    }

    /**
     * Checks extras in a fixed order: an HLS extra wins over COURSE_ID. With neither, the item is
     * standalone, courseId stays empty, and sample and allowDiscussion keep their defaults.
     */
    private fun readIntentExtras() {
        val intent = exoPlayerActivity.intent
        courseName = intent.getStringExtra("COURSE_NAME") ?: ""
        moduleName = intent.getStringExtra("MODULE_NAME") ?: ""
        if (intent.hasExtra("HLS")) {
            isHls = true
            sample = intent.getBooleanExtra("IS_SAMPLE", false)
            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            courseId = intent.getStringExtra("COURSE_ID") ?: ""
            itemTitle = intent.getStringExtra("ITEM_TITLE")
            // Overrides the default of true only when the extra is actually present.
            if (intent.hasExtra("ALLOW_DISCUSSION")) {
                allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true)
            }
        } else if (intent.hasExtra("COURSE_ID")) {
            isCourseMode = true
            sample = intent.getBooleanExtra("IS_SAMPLE", false)
            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            courseId = intent.getStringExtra("COURSE_ID") ?: ""
            itemTitle = intent.getStringExtra("ITEM_TITLE")
            if (intent.hasExtra("ALLOW_DISCUSSION")) {
                allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true)
            }
        } else {
            isCourseMode = false
            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            itemTitle = intent.getStringExtra("ITEM_TITLE")
        }
        binding.courseTitle.text = itemTitle
        // Tabs are built only in course or HLS mode, and then only if discussion is allowed or
        // download tracking is off; otherwise the bottom area and pager just get the white
        // background colour.
        if ((isCourseMode || isHls) && (allowDiscussion || !DownloadTracker.getInstance()
                .isTrackingEnabled())
        ) {
            setupViewPager()
        } else {
            binding.bottomContainer.setBackgroundColor(resources.getColor(ColorRes.white_bg))
            binding.vpPager.setBackgroundColor(resources.getColor(ColorRes.white_bg))
        }
    }

    /**
     * Builds the support message with the configured BCC support address filled in, colours its
     * tail, and replaces the progress row with this message.
     */
    private fun showHelpMessage() {
        val string = appLevel.getFormattedLocalizedString(
            StringRes.need_help,
            "need_help",
            this.sessionUtility.getConfigString("supportEmailBCC")
        )
        val spannableString = SpannableString(string)
        // Colour the text from offset 25 to the end
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    ColorRes.stroke_blue_color
                )
            ),
            25,
            spannableString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.txtWatchMsg.text = SpannableString.valueOf(spannableString)
        binding.txtWatchMsg.visibility = View.VISIBLE
        binding.llWatchProgress.visibility = View.GONE
    }

    private fun showWatchLimitProgress(currentMinute: Double) {
        // Once the current minute reaches the view model's warning threshold, the ring and track
        // turn red; nothing in this method sets them back.
        if (currentMinute >= exoPlayerViewModel.warningThreshold().value!!) {
            binding.cpCourse.setIndicatorColor(ContextCompat.getColor(
                requireContext(),
                ColorRes.indicator_dark_red
            ))
            binding.cpCourse.trackColor = ContextCompat.getColor(
                requireContext(),
                ColorRes.indicator_light_red
            )
        }
        // Integer arithmetic on truncated minutes: 7.9 of a 30.0 limit gives 7 * 100 / 30 = 23
        // percent.
        binding.cpCourse.progress =
            ((currentMinute.toInt() * 100) / exoPlayerViewModel.getMaxWatchDuration().value!!.toInt())
        // Both numbers are shown as whole minutes, so 7.9 of 30.0 displays as 7 and 30.
        binding.txtWatchMinute.text = appLevel.getFormattedLocalizedString(
            StringRes.watch_minute_left,
            "course_completed_progress",
            currentMinute.toInt().toString(),
            exoPlayerViewModel.getMaxWatchDuration().value!!.toInt().toString()
        )
        binding.txtWatchLimitMsg.text =
            appLevel.getLocalizedString(StringRes.watch_limit_msg, "watch_limit_msg")
        binding.llWatchProgress.visibility = View.VISIBLE
        binding.txtWatchMsg.visibility = View.GONE
    }

    /**
     * Uses the child fragment manager so the tab fragments belong to this fragment; linking the
     * tabs to the pager takes each label from getPageTitle.
     */
    fun setupViewPager() {
        val tabsAdapter = TabsAdapter(childFragmentManager)
        binding.vpPager.adapter = tabsAdapter
        binding.tabs.setupWithViewPager(binding.vpPager)
    }

    /**
     * Maps pager positions to fragments by reading allowDiscussion on each call. With discussion,
     * position 0 is the feed and 1 is the description; without it, the single page is the
     * description.
     */
    inner class TabsAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        /**
         * Index 0 is the discussion label and index 1 the description label, matching the
         * positions getItem uses.
         */
        private val tabTitles = arrayOf(
            appLevel.getLocalizedString(StringRes.coursediscussion,"coursediscussion"),
            appLevel.getLocalizedString(StringRes.coursedescription,"coursedescription")
        )

        override fun getCount(): Int {
            return if (allowDiscussion) {
                2
            } else {
                1
            }
        }

        override fun getItem(position: Int): Fragment {
            var p = position
            val fragment: Fragment?
            fragment = if (!allowDiscussion) {
                // Forcing p to 1 makes the single page receive description arguments instead of
                // feed arguments.
                p = 1
                CourseDescriptionFragment()
            } else if (p == 0) {
                FeedFragment()
            } else if (p == 1) {
                CourseDescriptionFragment()
            } else {
                // getCount returns at most 2, so the pager asks only for positions 0 and 1 and
                // does not reach this branch.
                null
            }
            val bundle = Bundle()
            // Feed arguments request a course-tab video feed for this item. Description arguments
            // carry the item, course, sample and download flags.
            if (p == 0) {
                bundle.putString("FEED_TYPE", "All")
                bundle.putBoolean("FROM_COURSE_TAB", true)
                bundle.putBoolean("IS_SAMPLE", sample)
                bundle.putString("CIRCLE_ID", "")
                bundle.putString("ITEM_ID", itemId)
                bundle.putString("COURSE_ID", courseId)
                bundle.putString("DISCUSSION_TYPE", "")
                bundle.putBoolean("IS_DOWNLOADED", false)
                bundle.putBoolean("IS_VIDEO", true)
            } else {
                bundle.putString("ITEM_ID", itemId)
                bundle.putString("COURSE_ID", courseId)
                bundle.putBoolean("IS_SAMPLE", sample)
                bundle.putBoolean("IS_ITEM_DOWNLOADED", itemDownloaded)
            }
            fragment!!.arguments = bundle
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (allowDiscussion) {
                tabTitles[position]
            } else {
                // Without discussion the only label is the description one, whatever the position.
                tabTitles[1]
            }
        }
    }

    companion object {

        /**
         * Arguments are left empty; all data comes from the host activity's intent in
         * readIntentExtras.
         */
        @JvmStatic
        fun newInstance(): CoursePlayerFragment {
            val fragment = CoursePlayerFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
