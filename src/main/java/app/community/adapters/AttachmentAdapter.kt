/*
 * Lists pending message attachments and renders each one by file type. Images show the file,
 * videos show a thumbnail with a play icon and duration, audio shows a player row, and anything
 * else shows a file card with name, icon and size. Every bind also shows upload progress,
 * registers a progress callback with the MessageFragment under the row's position, and sends play,
 * remove and add-more clicks back to that fragment. Only addAttachment and removeAttachment change
 * the list, while updateProgressOf and updateStatusOf change an item in place. Every lookup
 * matches an item whose path contains the given path, and every change notifies the adapter so the
 * row rebinds.
 */
package app.community.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachment.Analytics2
import app.attachment.AttachmentOpener
import app.attachment.ChannelUtils
import app.attachment.MediaPicker
import app.community.fragments.MessageFragment
import app.upload.Attachment
import app.upload.UploadStatus
import bindings.AttachmentItemBinding
import java.io.File

/**
 * Holders are reused across items, so each bind sets the visibilities its branch depends on
 * instead of relying on defaults.
 */
class AttachmentAdapter(private val activity: AppCompatActivity, val items: ArrayList<Attachment>, private val messageFragment: MessageFragment) : RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder>() {

    // Swallows every touch so the user can't drag the seek bar
    class TouchConsumeListener : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentAdapter.AttachmentViewHolder {
        val binding = AttachmentItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        return AttachmentViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        bindAttachment(holder, position)
    }

    private fun bindAttachment(holder: AttachmentViewHolder, position: Int){

            // Any exception while binding, such as from file or media lookups, is printed, and the
            // row stays as far as it got.
            try {
                val item = items[position]
                val fileSize = ChannelUtils.formatFileSize(File(item.path).length())

                // The type checks run in the order image, video, audio, so the first match wins
                // and everything else falls to the file card.
                if (AttachmentOpener.isImage(item.path)) {
                    holder.binding.imageContainer.visibility = View.VISIBLE
                    holder.binding.ivPlayIcon.visibility = View.GONE
                    holder.binding.audioContainer.visibility = View.GONE
                    holder.binding.txtVideoDuration.visibility = View.GONE
                    holder.binding.fileContainer.visibility = View.GONE

                    MediaPicker.loadFileImage(holder.binding.ivImage, File(item.path))

                } else if (AttachmentOpener.isVideo(item.path)) {
                    holder.binding.imageContainer.visibility = View.VISIBLE
                    holder.binding.ivPlayIcon.visibility = View.VISIBLE
                    holder.binding.audioContainer.visibility = View.GONE
                    holder.binding.txtVideoDuration.visibility = View.VISIBLE
                    holder.binding.fileContainer.visibility = View.GONE

                    if (item.thumbnail.isNullOrEmpty())
                        // items[position] is the same object as item, so the next line reads the
                        // generated path, and later binds of this item skip regeneration.
                        this.items[position].thumbnail = ChannelUtils.videoThumbnailPath(activity, ChannelUtils.uriFromPath(item.path))

                    MediaPicker.loadFileImage(holder.binding.ivImage, File(item.thumbnail))

                    // The duration from mediaDuration is truncated to an Int before formatting.
                    holder.binding.txtVideoDuration.text = ChannelUtils.formatDuration(ChannelUtils.mediaDuration(activity, item.path).toInt()).toString()

                } else if (AttachmentOpener.isAudio(item.path)) {
                    holder.binding.imageContainer.visibility = View.GONE
                    holder.binding.ivPlayIcon.visibility = View.GONE
                    holder.binding.fileContainer.visibility = View.GONE
                    holder.binding.audioContainer.visibility = View.VISIBLE
                    holder.binding.txtAudioDuration.text = ChannelUtils.formatDuration(ChannelUtils.mediaDuration(activity, item.path).toInt()).toString()
                } else {

                    holder.binding.imageContainer.visibility = View.GONE
                    holder.binding.fileContainer.visibility = View.VISIBLE
                    holder.binding.ivPlayIcon.visibility = View.GONE
                    holder.binding.audioContainer.visibility = View.GONE

                    holder.binding.txtFileName.text = AttachmentOpener.fileNameFromPath(item.path)
                    holder.binding.ivFileIcon.setImageResource(AttachmentOpener.iconForType(AttachmentOpener.stripExtension(item.path)))

                    if (fileSize.isNullOrEmpty())
                        holder.binding.txtFileSize.visibility = View.GONE
                    else {
                        holder.binding.txtFileSize.visibility = View.VISIBLE
                        holder.binding.txtFileSize.text = ChannelUtils.formatFileSize(File(item.path).length())
                    }
                }

                holder.binding.uploadProgress.setProgress(item.progress)
                // The bar stays visible for every status except FINISHED.
                holder.binding.uploadProgress.visibility = if (item.uploadStatus == UploadStatus.FINISHED) View.GONE else View.VISIBLE

                // The callback is registered under the position this row was bound at and captures
                // this item and holder.
                messageFragment?.reactionsByMessage?.put(position, { newProgress: Int ->
                    item.progress = newProgress
                    holder.binding.uploadProgress.setProgress(item.progress)
                    // Any value above 99 marks the upload finished. For example, 100 sets FINISHED
                    // and the rebind from notifyItemChanged hides the bar, while 99 keeps it
                    // showing.
                    if (item.progress > 99)
                        item.uploadStatus = UploadStatus.FINISHED

                    // Uses the holder's current position rather than the bound one, so the right
                    // row refreshes after earlier rows were removed.
                    notifyItemChanged(holder.bindingAdapterPosition)
                })

                // A new listener is set on every bind so the seek bar does not react to the user's
                // touches.
                holder.binding.audioSeekbar.setOnTouchListener(TouchConsumeListener())

                holder.binding.ibPlayPause.setOnClickListener {
                    item?.path?.let { filePath ->
                            messageFragment.handleAudioPlayPause(holder.bindingAdapterPosition, holder.binding.ibPlayPause, holder.binding.txtAudioDuration, holder.binding.audioSeekbar, filePath)
                            Analytics2.trackAudioPlay(ChannelUtils.mediaDuration(activity, item.path).toInt())
                    }
                }

                holder.binding.ibRemove.setOnClickListener {
                    // Audio playback is stopped before its row is removed.
                    if (AttachmentOpener.isAudio(item.path)) {
                        messageFragment.stopAudio()
                        Analytics2.trackAudioRemoved()
                    }
                    removeAttachment(item.path)
                }

                holder.binding.ibAddMore.setOnClickListener {
                    messageFragment.resetRecordingUi()
                    messageFragment.showAttachmentSheet()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    // Drops the attachment whose path contains [path], and any uploaded asset for it
    private fun removeAttachment(path: String){
        val index = this.items?.indexOfFirst { it.path.contains(path) }
        messageFragment?.uploadedAssets?.removeAll { it.path.contains(path) }
        if (index != null && index >= 0) {
            this.items.removeAt(index)
            notifyItemRemoved(index)
            messageFragment?.updateSendButtonState()
        }
    }

     /**
      * Stores the progress on the matching item and rebinds that row. The attachment payload isn't
      * read by onBindViewHolder here, so the whole row rebinds. Paths with no match are ignored.
      */
     fun updateProgressOf(path: String, progress: Int) {
        val position = indexOfAttachment(path)
        if (position >= 0) {
            val attachment = this.items?.get(position)
            attachment!!.progress = progress
            notifyItemChanged(position, attachment)
        }
    }

     /**
      * Uses the same lookup as updateProgressOf. Setting FINISHED makes the rebind hide the
      * progress bar.
      */
     fun updateStatusOf(path: String, uploadStatus: UploadStatus) {
        val position = indexOfAttachment(path)
        if (position >= 0) {
            val attachment = this.items?.get(position)
            attachment?.uploadStatus = uploadStatus
            notifyItemChanged(position, attachment)
        }
    }


     /**
      * Appends the item and notifies the last index. For example, with two items the new one is
      * inserted at index 2.
      */
     fun addAttachment(attachmentItem: Attachment) {
         Log.d("MessageFragment >>>", "addAttachment: " + attachmentItem.path)
         items.add(attachmentItem)
         notifyItemInserted(items.size-1)
    }

    /**
     * Returns the index of the first item whose path contains path, or -1 when none does.
     */
    private fun indexOfAttachment(path: String) = this.items?.indexOfFirst {
        it.path.contains(path)
    } ?: -1

    class AttachmentViewHolder(val binding: AttachmentItemBinding) : RecyclerView.ViewHolder(binding.root)
}
