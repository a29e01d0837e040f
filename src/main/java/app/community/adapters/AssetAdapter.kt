/*
 * Shows a list of channel assets as RecyclerView rows, each with a rounded thumbnail for images or
 * a type icon otherwise, plus a formatted date and a title. The adapter reads straight from the
 * caller's filesList, so changes to that list need a matching notify call. Tapping a row passes
 * the tapped asset, together with the whole list, to AttachmentOpener.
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
import bindings.ItemFilesBinding
import com.galridex.reader.community.Assets

class AssetAdapter(private val activity: AppCompatActivity, val filesList: ArrayList<Assets>) : RecyclerView.Adapter<AssetAdapter.AssetViewHolder>() {

    companion object {
        private val tag: String = "FreeSessionAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder {
        val binding = ItemFilesBinding.inflate(LayoutInflater.from(activity), parent, false)
        return AssetViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int) {
        bindFile(holder, position)
    }

    private fun bindFile(holder: AssetViewHolder, position: Int) {
        val data = filesList[position]

        // Both branches set the visibility of ivIcon and ivImage because holders are recycled;
        // setting only one would leave a stale view from an earlier row showing.
        if (AttachmentOpener.isImage(data.type)) {
            holder.binding.ivIcon.visibility = View.GONE
            holder.binding.ivImage.visibility = View.VISIBLE
            MediaPicker.loadRoundedImage(holder.binding.ivImage, data.url)
        }else {
            holder.binding.ivIcon.visibility = View.VISIBLE
            holder.binding.ivImage.visibility = View.GONE
            holder.binding.ivIcon.setImageResource(AttachmentOpener.iconForType(data.type))
        }
        holder.binding.txtTime.text = ChannelUtils.formatDate(data.createdAt)
        holder.binding.txtTitle.text = data.title

        // The listener captures this row's asset at bind time, so a tap always opens the asset
        // that was bound, along with the full filesList.
        holder.itemView.setOnClickListener {
            AttachmentOpener.openAttachment(activity, null, data, null, filesList, "channel_details")
        }
    }

    override fun getItemCount(): Int = filesList.size

    class AssetViewHolder(val binding: ItemFilesBinding) : RecyclerView.ViewHolder(binding.root)
}
