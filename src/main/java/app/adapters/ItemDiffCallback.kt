package app.adapters

import androidx.recyclerview.widget.DiffUtil
import com.galridex.reader.utility.ListItem

/**
 * For comparing of two lists
 */
class ItemDiffCallback : DiffUtil.ItemCallback<ListItem>() {

    /**
     * Identity uses full equality, so an item whose content changed counts as removed and
     * re-added, not as changed.
     */
    override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {

        // Does the object have the same properties and methods instance variables values are the same.
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {

        // Do the two objects have all the same property values for checking object is equal or not
        return oldItem == newItem
    }
}
