/*
 * Shows candidate images as RecyclerView items where a tap toggles selection, with at most five
 * selected at once. The Done button of the owning ChooseAttachmentDialogFragment stays visible
 * only while at least one image is selected. Selection state lives on the Attachment items
 * themselves, so whoever holds the same list reads the choices back from isSelected.
 */
package app.community.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachment.ChannelUtils
import app.attachment.MediaPicker
import app.community.fragments.ChooseAttachmentDialogFragment
import bindings.ItemImageBinding
import models.Attachment
import res.DrawableRes

class ImageSelectAdapter(private val activity: AppCompatActivity, val items: List<Attachment>, private val chooseAttachmentDialogFragment: ChooseAttachmentDialogFragment):
    RecyclerView.Adapter<ImageSelectAdapter.ImageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val binding = ItemImageBinding.inflate(LayoutInflater.from(activity), parent, false)
        return ImageViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        try {
            val item = items[position]
            MediaPicker.loadImage(holder.binding.ivImage, item.path)

            // One of the two drawables is set on every bind, so a recycled holder never keeps the
            // tick of a previous row.
            if (item.isSelected) holder.binding.ivSelected.setImageResource(DrawableRes.ic_n_tick)
            else holder.binding.ivSelected.setImageResource(DrawableRes.shape_circle)

            holder.binding.ivImage.setOnClickListener {
                // The cap is checked before toggling and only blocks new selections: with five
                // already selected, tapping a sixth shows the toast and changes nothing, while
                // tapping one of the five still deselects it.
                val selectedCount = items.count { it.isSelected }
                if (!item.isSelected && selectedCount >= 5)
                    ChannelUtils.showToast(activity, "Maxmimum 5 images can be selected at a time.")
                else {
                    item.isSelected = !item.isSelected
                    notifyItemChanged(position)
                }

                // Counted again after the toggle so the Done button reflects the new state;
                // deselecting the last selected image drops the count to 0 and hides it.
                val selectedCount1 = items.count { it.isSelected }
                if (selectedCount1 > 0) {
                    chooseAttachmentDialogFragment.binding.btnDone.visibility = View.VISIBLE
                }else chooseAttachmentDialogFragment.binding.btnDone.visibility = View.GONE
            }
        }catch (e: Exception) {
            // Any exception during binding is printed and swallowed, so the row is left as far as
            // it got instead of the app crashing.
            e.printStackTrace()
        }
    }

    class ImageViewHolder(val binding: ItemImageBinding) : RecyclerView.ViewHolder(binding.root)
}
