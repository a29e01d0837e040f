package app.community.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachment.AttachmentOpener
import app.attachment.MediaPicker
import app.community.fragments.MessageFragment
import bindings.ItemImageAttachmentSmallBinding
import com.galridex.reader.community.Assets
import com.galridex.reader.community.MessageModel

/**
 * Shows at most four thumbnails of a message's assets. Any tile opens the full files list through
 * AttachmentOpener.
 */
class FileThumbnailAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment?,
    private val messageModel: MessageModel,
    private val files: ArrayList<Assets>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tag = "FreeSessionAdapter"

    companion object {
        private fun onFileClicked(adapter: FileThumbnailAdapter, assets: Assets, view: View) {
            adapter.openFile(adapter.activity, adapter.messageFragment, assets)
        }
    }

    private fun openFile(
        activity: AppCompatActivity,
        messageFragment: MessageFragment?,
        assets: Assets
    ) {
        // Nothing opens when messageFragment is null.
        messageFragment?.let { frag ->
            AttachmentOpener.openAttachment(
                activity,
                frag,
                assets,
                messageModel,
                files,
                "message",
                frag.replyParentMessage
            )
        }
    }

    fun bindFile(holder: FileViewHolder, position: Int) {
        val file = files[position]
        val assets = file as Assets
        holder.binding.ivImage.setVisibility(View.VISIBLE)
        MediaPicker.loadImage(holder.binding.ivImage, assets.url)
        // The fourth tile carries the overflow overlay. Example: 7 files give 4 tiles, with the
        // last reading "+3". The else branch resets the overlay on recycled holders.
        if(position == 3 && files.size > 4){
            holder.binding.txtCount.setVisibility(View.VISIBLE)
            holder.binding.txtCount.setText("+${files.size - 4}")
            holder.binding.viewBlack.setVisibility(View.VISIBLE)
        }else{
            holder.binding.viewBlack.setVisibility(View.GONE)
            holder.binding.txtCount.setVisibility(View.GONE)
        }
        holder.itemView.setOnClickListener { onFileClicked(this, assets, it) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): FileViewHolder {
        val binding = ItemImageAttachmentSmallBinding.inflate(
            LayoutInflater.from(activity),
            parent,
            false
        )
        return FileViewHolder(binding)
    }

    /**
     * Caps the grid at 4 tiles however many files there are.
     */
    override fun getItemCount(): Int = if(files.size > 4) 4 else files.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FileViewHolder).let {
            bindFile(it, position)
        }
    }

    class FileViewHolder(val binding: ItemImageAttachmentSmallBinding) : RecyclerView.ViewHolder(binding.root)
}
