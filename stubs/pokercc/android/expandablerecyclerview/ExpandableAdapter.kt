// Stand-in for pokercc's ExpandableRecyclerView (a JitPack library the registry does not serve):
// a RecyclerView adapter over groups and their children, where tapping a group shows or hides
// its children.
package pokercc.android.expandablerecyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ExpandableAdapter<VH : ExpandableAdapter.ViewHolder> : RecyclerView.Adapter<VH>() {

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val expanded = HashSet<Int>()

    abstract fun getGroupCount(): Int

    abstract fun getChildCount(groupPosition: Int): Int

    abstract fun onCreateGroupViewHolder(viewGroup: ViewGroup, viewType: Int): VH

    abstract fun onCreateChildViewHolder(viewGroup: ViewGroup, viewType: Int): VH

    abstract fun onBindGroupViewHolder(holder: VH, groupPosition: Int, expand: Boolean, payloads: List<Any>)

    abstract fun onBindChildViewHolder(holder: VH, groupPosition: Int, childPosition: Int, payloads: List<Any>)

    abstract fun onGroupViewHolderExpandChange(holder: VH, groupPosition: Int, animDuration: Long, expand: Boolean)

    fun isExpand(groupPosition: Int): Boolean = groupPosition in expanded

    fun expandGroup(groupPosition: Int) = toggle(groupPosition, true)

    fun collapseGroup(groupPosition: Int) = toggle(groupPosition, false)

    private fun toggle(groupPosition: Int, expand: Boolean) {
        if (isExpand(groupPosition) == expand) return
        if (expand) expanded.add(groupPosition) else expanded.remove(groupPosition)
        notifyDataSetChanged()
    }

    /** Group and child of an adapter position: child is -1 on a group row. */
    private fun locate(position: Int): Pair<Int, Int> {
        var index = position
        for (group in 0 until getGroupCount()) {
            if (index == 0) return group to -1
            index--
            val children = if (isExpand(group)) getChildCount(group) else 0
            if (index < children) return group to index
            index -= children
        }
        throw IndexOutOfBoundsException("position $position")
    }

    override fun getItemCount(): Int =
        (0 until getGroupCount()).sumOf { 1 + if (isExpand(it)) getChildCount(it) else 0 }

    override fun getItemViewType(position: Int): Int = if (locate(position).second < 0) GROUP else CHILD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        if (viewType == GROUP) onCreateGroupViewHolder(parent, viewType) else onCreateChildViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) = onBindViewHolder(holder, position, emptyList())

    override fun onBindViewHolder(holder: VH, position: Int, payloads: List<Any>) {
        val (group, child) = locate(position)
        if (child >= 0) {
            onBindChildViewHolder(holder, group, child, payloads)
            return
        }
        onBindGroupViewHolder(holder, group, isExpand(group), payloads)
        holder.itemView.setOnClickListener {
            val expand = !isExpand(group)
            toggle(group, expand)
            onGroupViewHolderExpandChange(holder, group, ANIMATION_DURATION, expand)
        }
    }

    private companion object {
        const val GROUP = 1
        const val CHILD = 2
        const val ANIMATION_DURATION = 300L
    }
}
