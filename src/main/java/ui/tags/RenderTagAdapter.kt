/*
 * Shows RenderTag items as tappable tag views and tracks one selected position. A tap on an
 * unselected view marks it selected at once. onTabSelected then records the new position,
 * refreshes the old row and forwards the item to the adapter's onTabClick callback. Binding
 * compares each holder's position with selectedPosition to set or clear the selected look. List
 * updates are diffed by RenderTagDiffCallback.
 */
package ui.tags

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.uikit.LayoutIds
import app.uikit.ViewIds
import com.mireto.realtimekit.ui.view.RtkTagTextView

class RenderTagAdapter(
    private val onTabClick: (RenderTag, Int) -> Unit,
) : ListAdapter<RenderTag, RenderTagAdapter.RenderTagViewHolder>(RenderTagDiffCallback()) {

    /**
     * Setting this refreshes both the old and the new row, so bind can restyle each one.
     * NO_POSITION means no tag is selected.
     */
    var selectedPosition = RecyclerView.NO_POSITION
        set(position) {
            val previousSelectedPosition = field
            field = position
            notifyItemChanged(previousSelectedPosition)
            notifyItemChanged(position)
        }

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    override fun getItemId(position: Int): Long {
        // Ids follow object identity rather than RenderTag.id, so a RenderTag rebuilt for the same
        // participant or plugin usually gets a new id.
        return System.identityHashCode(getItem(position)).toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RenderTagViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.view_render_tag, parent, false)
        return RenderTagViewHolder(view, ::onTabSelected)
    }

    override fun onBindViewHolder(holder: RenderTagViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    private fun onTabSelected(item: RenderTag, position: Int) {
        val previousSelectedPosition = selectedPosition
        selectedPosition = position
        // The clicked view has already marked itself selected
        notifyItemChanged(previousSelectedPosition)
        onTabClick(item, position)
    }

    inner class RenderTagViewHolder(
        view: View,
        private val onTabClick: (RenderTag, Int) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val textView: RtkTagTextView = view.findViewById(ViewIds.renderTagTextView)

        fun bind(item: RenderTag) {
            // spacing around each tag
            val layoutParams = textView.layoutParams as LinearLayout.LayoutParams
            layoutParams.setMargins(8, 2, 8, 2)
            textView.layoutParams = layoutParams
            textView.text = item.name
            textView.setOnClickListener {
                // Taps on a tag that is already selected are ignored, so tapping it again does not
                // call onTabClick a second time.
                if (!textView.isSelected) {
                    textView.setSelected()
                    textView.isSelected = true
                    onTabClick(item, adapterPosition)
                }
            }

            // The view is changed only when its state differs from the target, because a recycled
            // view may still carry an earlier item's look.
            if (adapterPosition == selectedPosition) {
                if (!textView.isSelected) {
                    textView.setSelected()
                    textView.isSelected = true
                }
            } else {
                if (textView.isSelected) {
                    textView.setUnSelected()
                    textView.isSelected = false
                }
            }
        }
    }

    class RenderTagDiffCallback : DiffUtil.ItemCallback<RenderTag>() {

        // TODO: Need to consider on the type as well including plugin/participant.
        override fun areItemsTheSame(oldItem: RenderTag, newItem: RenderTag): Boolean {
            // RenderTag does not override equals, so this compares references: only the same
            // instance counts as the same item, and contents are then checked by id and name.
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: RenderTag, newItem: RenderTag): Boolean {
            return oldItem.id == newItem.id && oldItem.name == newItem.name // Add any other fields you want to compare
        }
    }

}
