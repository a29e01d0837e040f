/*
 * Binds pinned chat messages into rows, each showing an optional hidden-post notice,
 * markdown-rendered text, the sender's name, avatar and admin badge, the time, attachments and a
 * preview of the first link. Taps on the row or its text go to the PinnedMessageListener with the
 * holder's current adapter position. Attachments are handed to nested FileThumbnailAdapter and
 * MessageFileAdapter instances, which are created anew on every bind. updateMessages refills the
 * list passed to the constructor, so the adapter and its caller share one list.
 */
package app.community.adapters

import io.noties.markwon.Markwon
import android.graphics.Color
import android.graphics.Typeface.BOLD
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.attachment.AttachmentOpener
import app.attachment.ChannelUtils
import app.attachment.MediaPicker
import bindings.ItemPinnedMessageBinding
import com.galridex.reader.community.Assets
import com.galridex.reader.community.MessageModel
import com.galridex.reader.community.PinnedMessageModel
import res.AttrRes
import res.DrawableRes
import res.StringRes

class PinnedMessageAdapter(
    val itemList: MutableList<PinnedMessageModel>,
    private val activity: AppCompatActivity,
    private val listener: PinnedMessageListener
) : RecyclerView.Adapter<PinnedMessageAdapter.PinnedMessageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PinnedMessageViewHolder {
        val binding = ItemPinnedMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PinnedMessageViewHolder(binding, activity)
    }

    override fun onBindViewHolder(holder: PinnedMessageViewHolder, position: Int) {
        holder.bind(itemList[position],position)
    }

    override fun getItemCount(): Int = itemList.size
    /**
     * Clears and refills itemList in place rather than swapping the reference, so the caller's
     * list changes too; notifyDataSetChanged redraws every row because no per-item diff is
     * computed.
     */
    fun updateMessages(newMessages: List<PinnedMessageModel>) {
        itemList.clear()
        itemList.addAll(newMessages)
        notifyDataSetChanged()
    }

    /**
     * Runs the raw text through ChannelUtils.formatText and renders the result as markdown into
     * tvMessage; a null formatted result leaves the view's previous text as it was. A new Markwon
     * instance is built on each call.
     */
    private fun setMessageText(activity: AppCompatActivity, message: MessageModel?, tvMessage: AppCompatTextView) {
        val displayName = ChannelUtils.formatText(
            message?.text,
        )
        // Markdown renderer
        val markwon = Markwon.create(activity)
        markwon.let { if (displayName != null) it.setMarkdown(tvMessage, displayName) }
    }

    inner class PinnedMessageViewHolder(
        private val binding: ItemPinnedMessageBinding,
        private val activity: AppCompatActivity
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(message: PinnedMessageModel, position: Int) {
            // adapterPosition is read when the click happens, not captured at bind time, so the
            // reported index follows later insertions and removals.
            binding.layoutMessage.setOnClickListener {
                listener.onPinnedMessageClick(adapterPosition)
            }

            binding.txtMessage.setOnClickListener {
                listener.onPinnedMessageClick(adapterPosition)
            }

            // The notice is the hidden-post message in a fixed grey, followed by a space and the
            // unblock text in the theme's primary colour and bold.
            if (message.isHidden){
                binding.layoutHidden.visibility = View.VISIBLE
                binding.txtHiddenMessage.visibility = View.VISIBLE
                val hiddenMsg = activity.getString(StringRes.post_hidden_msg)
                val spannableString = SpannableString(hiddenMsg)
                val fixedColor: Int = Color.parseColor("#49454F")
                val foregroundColorSpan = ForegroundColorSpan(fixedColor)
                spannableString.setSpan(foregroundColorSpan, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.txtHiddenMessage.text = spannableString

                val unblock: String = activity.getString(StringRes.unblock_them)
                val bSpan = StyleSpan(BOLD)
                val spanText1 = " " + activity.getString(StringRes.unblock_them)
                val spannableString1 = SpannableString(spanText1)
                val primary = ContextCompat.getColor(activity, AttrRes.colorPrimary)
                val foregroundColorSpan1= ForegroundColorSpan(primary)
                spannableString1.setSpan(foregroundColorSpan1, 0, spannableString1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The bold span runs to unblock.length + 1 so it also covers the leading space;
                // for a 7-character unblock text, spanText1 is 8 long and the span covers 0 to 8,
                // the whole appended piece.
                spannableString1.setSpan(bSpan, 0, unblock.length + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                binding.txtHiddenMessage.append(spannableString1)

            } else {
                binding.layoutHidden.visibility = View.GONE
                binding.txtHiddenMessage.visibility = View.GONE
            }


            val outValue = TypedValue()
            activity.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

            // Message text
            if (message.message?.text.isNullOrEmpty()) {
                binding.txtMessage.visibility = View.GONE
            }else{
                setMessageText(activity, message.message, binding.txtMessage)
                binding.txtMessage.visibility = View.VISIBLE
            }


            // Sender details
            val role = message.sender?.memberType ?: 0
            // A memberType of 1 gets the name padded with spaces on a rounded background. Every
            // other value, including a missing sender read as 0, clears the background with
            // resource 0, so a recycled row does not keep it.
            if (role == 1) {
                binding.txtName.text = " ${message.sender?.let { ChannelUtils.getDisplayName(it) }} "
                binding.txtName.setBackgroundResource(DrawableRes.shape_rounded_small)
            } else {
                binding.txtName.text = message.sender?.let { ChannelUtils.getDisplayName(it) }
                binding.txtName.setBackgroundResource(0)
            }

            // The image is made visible and the initials hidden before loading, because a recycled
            // holder may still show the other state.
            binding.imgAvatar.visibility = View.VISIBLE
            binding.txtAvatarInitials.visibility = View.GONE
            MediaPicker.loadImage(binding.imgAvatar, message.sender?.avatar, binding.txtAvatarInitials, ChannelUtils.getDisplayName(message.sender),
                message.sender?.avatarColor
            )

            binding.txtTime.text = message.createdAt?.let { ChannelUtils.formatTime(it) }

            val mFreeSession = message.message?.metadata?.assets

            if (mFreeSession.isNullOrEmpty()) {
                binding.rvFiles.visibility = View.GONE
            } else {
                binding.rvFiles.visibility = View.VISIBLE

                val mImageFiles = message.message?.metadata?.assets?.filter { AttachmentOpener.isImage(it.type) }
                val mOtherFiles = message.message?.metadata?.assets?.filter { !AttachmentOpener.isImage(it.type) }

                // Four or more images split the layout: images go to thumbnails in rvImages and
                // the rest to rvFiles. With three images and one other file, all four assets are
                // listed in rvFiles; with four images and one other file, four thumbnails show and
                // only that file is listed.
                if ((mImageFiles?.size ?: 0) >= 4) {
                    binding.layoutImages.visibility = View.VISIBLE
                    binding.rvImages.adapter = message.message?.let { FileThumbnailAdapter(activity, null, it, mImageFiles as ArrayList<Assets>) }

                    binding.rvFiles.adapter = message.message?.let { MessageFileAdapter(activity, null, it, mOtherFiles as ArrayList<Assets>) }
                } else {
                    binding.layoutImages.visibility = View.GONE
                    binding.rvFiles.adapter = message.message?.let { MessageFileAdapter(activity, null, it, mFreeSession as ArrayList<Assets>) }
                }
            }

            val metaDataList = message.message?.metadata?.links
            if (metaDataList.isNullOrEmpty()){
                binding.layoutLinkPreview.visibility = View.GONE
            }else{
                // Only the first link is used, and a null isSuccess counts as success. The preview
                // shows only when isSuccess is not false, the title is non-empty and there is at
                // least one image; otherwise it is hidden.
                val isError = message.message?.metadata?.links?.get(0)?.isSuccess == false

                if (isError){
                    binding.layoutLinkPreview.visibility = View.GONE
                }else {
                    val title = message.message?.metadata?.links?.get(0)?.title

                    if (title.isNullOrEmpty()) {
                        binding.layoutLinkPreview.visibility = View.GONE
                    } else {
                        val images = message.message?.metadata?.links?.get(0)?.images

                        if (images.isNullOrEmpty()) {
                            binding.layoutLinkPreview.visibility = View.GONE
                        } else {
                            val links = message.message?.metadata?.links!![0]

                            binding.layoutLinkPreview.visibility = View.VISIBLE
                            if (!links.images.isNullOrEmpty()) MediaPicker.loadImage(binding.imgLinkPreview, links.images?.get(0))
                            else {
                                binding.imgLinkPreview.setImageResource(DrawableRes.default_avatar)
                            }
                            // An empty or missing favicon list falls back to the default_avatar
                            // drawable.
                            if (!links.favicons.isNullOrEmpty()) MediaPicker.loadImage(binding.imgFavicon, links.favicons?.get(0))
                            else binding.imgFavicon.setImageResource(DrawableRes.default_avatar)

                            binding.txtSiteName.text = links.siteName
                            binding.txtLinkTitle.text = links.title
                            binding.txtLinkDescription.text = links.description
                        }
                    }
                }
            }

            val mRole = message.sender?.role
            // Kotlin's nullable String equals returns false for a null role, so a sender without a
            // role gets no badge; the comparison is case-sensitive.
            if (mRole.equals("admin")) binding.adminBadge.visibility = View.VISIBLE
            else binding.adminBadge.visibility = View.GONE

        }
    }
}
