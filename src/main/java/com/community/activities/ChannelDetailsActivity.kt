/*
 * Shows the details of one channel, taken from the intent that started the screen. onCreate reads
 * the channel and its course, fills the header text, sets up the toolbar, then builds a two-tab
 * pager of members and recent files for that channel. The pager is built from the channel field,
 * so that field must be read from the intent first. When the screen is destroyed, the exit is
 * logged with the channel and the course id and title.
 */
package com.community.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.attachment.Analytics2
import app.attachment.ChannelUtils
import app.attachment.configureStatusBar
import app.community.fragments.MembersFragment
import app.community.fragments.RecentFilesFragment
import bindings.ChannelDetailsBinding
import com.community.mvi.BaseMviActivity
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.CourseDetail
import resources.R
import core.ChannelViewModel
import core.ChannelViewState
import core.ChannelEvent

class ChannelDetailsActivity : BaseMviActivity<ChannelViewState, ChannelEvent, ChannelViewModel>() {

    lateinit var binding: ChannelDetailsBinding
    private val channelViewModel: ChannelViewModel by viewModels()

    var channel: ChannelModel? = null
        private set
    private var courseDetail: CourseDetail? = null
    private val TAG = "ChannelDetailsActivity"

    override fun getViewModel(): ChannelViewModel = channelViewModel

    override fun renderViewState(viewState: ChannelViewState) {
    }

    private fun setupEmptyHook() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_channel_details)
       configureStatusBar(binding.llMain, false)

        // Both extras are nullable: a missing "CHANNEL" or "COURSE_DETAIL" key leaves the field
        // null rather than failing.
        channel = intent.getParcelableExtra("CHANNEL")
        courseDetail = intent.getParcelableExtra("COURSE_DETAIL")
        // With a null channel this string concatenation yields "#null", because Kotlin renders a
        // null operand as the text "null".
        binding.tvTitle.text = "#" + channel?.name
        binding.tvName.text = channel?.description
        binding.tvCourse.text = courseDetail?.title
        binding.tvCreated.text = "Created on " + ChannelUtils.formatDate(channel?.createdAt)
        binding.tvCourseDescription.text = ChannelUtils.formatDescription(courseDetail?.description)
        // setupViewPager reads the channel field, so it must run after the extras are read above.
        setupActionBar()
        setupViewPager()
        setupEmptyHook()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Logs even when the channel or course is null; the null values are passed through as they
        // are.
        Analytics2.logChannelExit(channel, courseDetail?.id, courseDetail?.title)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home is shown as a close icon, so tapping it ends the screen; the item is still
            // passed to super, whose result is returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupActionBar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Replaces the default up arrow with the close drawable.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_comm)
        // Hide the title
        supportActionBar?.title = ""
    }

    private fun setupViewPager() {
        val channel = this.channel
        // With no channel the adapter is null, so the pager and its tabs stay empty.
        val adapter = channel?.let { ChannelPagerAdapter(supportFragmentManager, it) }
        binding.viewPager.adapter = adapter
        // The tab labels come from the adapter's getPageTitle.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    /**
     * Pages map by position: 0 is the members list and any other position is the recent files,
     * both built for the same channel.
     */
    class ChannelPagerAdapter(fm: FragmentManager, private val channelModel: ChannelModel) : FragmentPagerAdapter(fm) {
        override fun getItem(pos: Int): Fragment =
                if (pos == 0) MembersFragment.Companion.newInstance(channelModel)
                else RecentFilesFragment.Factory.newInstance(channelModel)

        override fun getCount() = 2

        override fun getPageTitle(position: Int): CharSequence {
            // The surrounding spaces are part of the label text shown on each tab.
            return if (position == 0) "   Members   " else "   Files   "
        }
    }

}
