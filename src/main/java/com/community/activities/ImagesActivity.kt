/*
 * Shows the image attachments of one message in a swipeable pager, with the sender's name, avatar
 * and timestamp above them. Only assets that AttachmentOpener treats as images are kept, and the
 * pager opens at the intent's POSITION. The back button closes the screen, and the next and
 * previous buttons step the pager. Closing the screen logs a "photo" screen view.
 */
package com.community.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import adapters.ImagesPagerAdapter
import app.attachment.Analytics2
import app.attachment.AttachmentOpener
import app.attachment.ChannelUtils
import app.attachment.configureStatusBar
import app.attachment.MediaPicker
import bindings.ImagesBinding
import com.galridex.reader.community.Assets
import com.galridex.reader.community.MessageModel
import dates.DateFormatter
import resources.R

class ImagesActivity : AppCompatActivity() {

    lateinit var binding: ImagesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the status bar colour before the layout is inflated.
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary95)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_images)
        configureStatusBar(binding.llMain, false)
        ChannelUtils.initialize(this)
        // POSITION indexes this filtered list, not the original one. For example, for [pdf, image,
        // image] with POSITION 2, only two pages remain and ViewPager clamps the index to 1.
        val assets: List<Assets>? = intent.getParcelableArrayListExtra<Assets>("ASSETS")
                ?.filter { AttachmentOpener.isImage(it.type) }
        val adapter =   ImagesPagerAdapter(this, assets)
        binding.viewPager.adapter = adapter
        // Defaults to the first page when no POSITION extra is given.
        binding.viewPager.currentItem = intent.getIntExtra("POSITION", 0)
        binding.viewPager.addOnPageChangeListener(PageChangeListener())
        val message: MessageModel? = intent.getParcelableExtra("MESSAGE")

        binding.tvDate.text = message?.timestamp?.let { DateFormatter.format(ChannelUtils.parseDate(it)!!.toDate()) }
        binding.tvSenderName.text = message?.sender?.let { ChannelUtils.displayName(it) }
        // The display name is computed even when there is no sender, so the initials fallback gets
        // whatever displayName returns for null.
        MediaPicker.loadImage(binding.ivAvatar, message?.sender?.avatarUrl, binding.tvAvatarInitials, ChannelUtils.displayName(message?.sender),
                message?.sender?.role)
        // Runs after the earlier assignment, so this formatted timestamp is the text that stays in
        // tvDate.
        binding.tvDate.text = ChannelUtils.formatTimestamp(message?.timestamp)
        binding.btnBack.setOnClickListener { finish() }
        // ViewPager clamps the requested page to the valid range, so next on the last page and
        // previous on the first page leave the page unchanged.
        binding.btnNext.setOnClickListener { binding.viewPager.currentItem = binding.viewPager.currentItem + 1 }
        binding.btnPrev.setOnClickListener { binding.viewPager.currentItem = binding.viewPager.currentItem - 1 }
    }

    override fun onDestroy() {
        super.onDestroy()
        Analytics2.logScreen("photo")
    }

    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

}
