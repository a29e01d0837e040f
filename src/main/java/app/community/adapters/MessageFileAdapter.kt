/*
 * Shows each attachment in filesList as one MessageFileBinding row. bindAsset picks the image,
 * video or file layout from the asset type, fills in the size text and sets click listeners.
 * Image, thumbnail and file taps go through openAsset to AttachmentOpener, along with the whole
 * list and the owning message. Row taps open replies, and play taps hand the row's audio views to
 * the fragment, which may be null.
 */
package app.community.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachment.AttachmentOpener
import app.attachment.ChannelUtils
import app.attachment.MediaPicker
import app.community.fragments.MessageFragment
import bindings.MessageFileBinding
import com.galridex.reader.community.Assets
import com.galridex.reader.community.MessageModel

/**
 * RecyclerView adapter that renders the attachments of a message (images, videos and other files)
 * using [MessageFileBinding].
 */
class MessageFileAdapter(
    private val activity: AppCompatActivity,
    private val fragment: MessageFragment?,
    private val messageModel: MessageModel,
    private val filesList: ArrayList<Assets>,
) :
    RecyclerView.Adapter<MessageFileAdapter.ViewHolder>() {

    private val tag = "MessageFileAdapter"
    private var selectedIndex = -1

    class ViewHolder(val binding: MessageFileBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
         */
        val binding = MessageFileBinding.inflate(LayoutInflater.from(activity), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return filesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindAsset(holder, position)
    }

    /** Binds a single attachment to the view: sets type-specific visibility and wires click handlers. */
    fun bindAsset(holder: ViewHolder, position: Int) {
        val asset = filesList[position]

        // The image check runs first, so a type that both predicates accept is shown as an image;
        // a type that neither accepts falls to the file layout.
        when {
            AttachmentOpener.isImage(asset.type) -> {
                holder.binding.imageLayout.visibility = View.VISIBLE
                holder.binding.fileLayout.visibility = View.GONE
                holder.binding.videoLayout.visibility = View.GONE
                holder.binding.audioLayout.visibility = View.GONE
                MediaPicker.loadImage(
                    holder.binding.ivImage,
                    asset.url
                )
            }

            AttachmentOpener.isVideo(asset.type) -> {
                holder.binding.imageLayout.visibility = View.GONE
                holder.binding.fileLayout.visibility = View.GONE
                holder.binding.audioLayout.visibility = View.GONE
                holder.binding.videoLayout.visibility = View.VISIBLE
                MediaPicker.loadImage(
                    holder.binding.ivVideoThumbnail,
                    asset.thumbnail
                )
                // A null duration shows as a zero duration, and a fractional value is truncated by
                // toInt.
                holder.binding.txtVideoDuration.text =
                    ChannelUtils.formatDuration((asset.duration?.toInt() ?: 0))
            }

            else -> {
                holder.binding.imageLayout.visibility = View.GONE
                // Show a file-type icon + filename for other attachments
                holder.binding.fileLayout.visibility = View.VISIBLE
                holder.binding.videoLayout.visibility = View.GONE
                holder.binding.txtFileName.text = asset.title
                holder.binding.ivFileIcon.setImageResource(AttachmentOpener.iconForType(asset.type))
            }
        }

        // Size is stored as a string and parsed as a whole number before formatting; a null or
        // empty size hides the size label.
        if (!asset.size.isNullOrEmpty()) {
            holder.binding.txtFileSize.visibility = View.VISIBLE
            holder.binding.txtFileSize.text = ChannelUtils.formatFileSize(asset.size!!.toLong())
        } else {
            holder.binding.txtFileSize.visibility = View.GONE
        }

        // Listeners are set again on every bind because holders are reused, and each lambda
        // captures this bind's asset and position.
        holder.binding.fileLayout.setOnClickListener { view ->
            onOpenClick(asset, view)
        }

        holder.binding.ivImage.setOnClickListener { view ->
            onDownloadClick(asset, view)
        }

        holder.binding.ivVideoThumbnail.setOnClickListener { view ->
            onPreviewClick(asset, view)
        }

        // A tap anywhere else on the row opens the reply list for the message this adapter was
        // built with, not for a single file.
        holder.itemView.setOnClickListener { view ->
            onReplyClick(view)
        }

        holder.binding.ibPlayPause.setOnClickListener { view ->
            onAudioPlayClick(asset, position, holder, view)
        }
    }

    /**
     * Unlike the image and thumbnail handlers, which call openAsset with a possibly null fragment,
     * this one does nothing when fragment is null.
     */
    private fun onOpenClick(asset: Assets, view: View) {
        fragment?.let { openAsset(activity, it, asset) }
    }

    private fun onDownloadClick(asset: Assets, view: View) {
        openAsset(activity, fragment, asset)
    }

    private fun onPreviewClick(asset: Assets, view: View) {
        openAsset(activity, fragment, asset)
    }

    private fun onReplyClick(view: View) {
        fragment?.openReplies(messageModel, "reply_list")
    }

    private fun onAudioPlayClick(asset: Assets, position: Int, holder: ViewHolder, view: View) {
        // An asset without a url cannot be played, so the tap is ignored.
        val url = asset.url ?: return
        fragment?.let {
            val btnAction = holder.binding.ibPlayPause
            val tvDuration = holder.binding.txtAudioDuration
            val seekBar = holder.binding.audioSeekbar
            // The fragment receives this row's button, duration label and seek bar plus the
            // position, so it can update the row that was tapped.
            it.handleAudioPlayPause(position, btnAction, tvDuration, seekBar, url)
        }
    }

    /** Opens the given attachment through [AttachmentOpener]. */
    private fun openAsset(activity: AppCompatActivity, fragment: MessageFragment?, asset: Assets) {
        // Every open passes the full filesList, the parent message, the label message and the
        // fragment's replyParentMessage, which is null when there is no fragment.
        AttachmentOpener.openAttachment(
            activity,
            fragment,
            asset,
            messageModel,
            filesList,
            "message",
            fragment?.replyParentMessage
        )
    }
}
