package app.community.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.R.color.colorNeutral20
import app.R.color.colorNeutral40
import app.R.color.colorPrimary90
import app.R.drawable.shape_rounded_small
import app.R.font.inter_regular_400
import app.R.font.inter_semibold_600
import app.R.string.nine_plus_unread
import app.attachment.Analytics2
import app.attachment.ChannelUtils
import bindings.ChannelItemBinding
import bindings.ChannelRowBinding
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.Entity
import pokercc.android.expandablerecyclerview.ExpandableAdapter

/**
 * Each Entity in items forms one collapsible row, with its channels listed beneath it.
 * selectedIndex and searchQuery together mark which channel row is shown as selected.
 */
class ChannelListAdapter(
    private val activity: Activity,
    var items: ArrayList<Entity>,
    private val onOpen: (Entity, ChannelModel) -> Unit,
) : ExpandableAdapter<ExpandableAdapter.ViewHolder>() {

    var selectedIndex = 0
    var searchQuery: String = ""
    private val unreadBadgeLimit = 9

    /**
     * && binds tighter than ||. Any unread or mention count highlights a row in every group. A
     * title match against searchQuery only counts inside the selected group.
     */
    private fun shouldHighlight(model: ChannelModel, position: Int, groupPosition: Int): Boolean {
        return model.unreadCount > 0 || model.mentionCount > 0 || model.title.contains(
            searchQuery
        ) && groupPosition == selectedIndex
    }

    /**
     * True when any channel has unreads or mentions. A null entity or a null channel list gives
     * false.
     */
    private fun hasUnread(entity: Entity?): Boolean {
        return entity?.channels?.any { it.unreadCount > 0 || it.mentionCount > 0 } == true
    }

    /**
     * Sums unread counts only, so mentions add nothing. A null channel list counts as 0.
     */
    private fun getUnreadCount(entity: Entity): Int {
        return entity.channels?.sumOf { it.unreadCount } ?: 0
    }

    /**
     * Sets the group header state. When collapsed with activity, it shows the dot and a bold white
     * title. When expanded or quiet, it shows a regular gray title and hides the dot and badge.
     * Holders are reused, so both branches set every view.
     */
    private fun bindUnreadState(groupPosition: Int, expanded: Boolean, holder: ExpandableChildHolder) {
        val entity = items[groupPosition]
        val hasUnread = hasUnread(entity)
        val unreadCount = getUnreadCount(entity)

        val semiBold = ResourcesCompat.getFont(
            activity, inter_semibold_600
        )
        val regular = ResourcesCompat.getFont(
            activity, inter_regular_400
        )
        val colorWhite = ContextCompat.getColor(activity, colorNeutral20)
        val colorGray = ContextCompat.getColor(activity, colorNeutral40)

        if (!expanded && hasUnread) {
            holder.binding.ivUnread.setVisibility(View.VISIBLE)
            holder.binding.txtTitle.typeface = semiBold
            holder.binding.txtTitle.setTextColor(colorWhite)
        } else {
            holder.binding.ivUnread.setVisibility(View.GONE)
            holder.binding.txtCount.setVisibility(View.GONE)
            holder.binding.txtTitle.typeface = regular
            holder.binding.txtTitle.setTextColor(colorGray)
        }

        // Handle count badge
        val limit = unreadBadgeLimit
        // When the summed unreads are positive, the count badge replaces the dot. A group with
        // only mentions keeps the dot. Example: channels with 4 and 7 unread sum to 11, which is
        // above the limit of 9, so nine_plus_unread is shown.
        if (unreadCount > 0 && !expanded) {
            holder.binding.txtCount.setVisibility(View.VISIBLE)
            holder.binding.ivUnread.setVisibility(View.GONE)
            if (unreadCount <= limit) {
                holder.binding.txtCount.setText("$unreadCount @")
            } else {
                holder.binding.txtCount.setText(activity.getString(nine_plus_unread))
            }
        } else {
            holder.binding.txtCount.setVisibility(View.GONE)
        }
    }

    /**
     * Sorts each group's channel list in place with compareChannels. The lists held in items are
     * changed directly.
     */
    private fun sortAllChannels() {
        for (i in items.indices) {
            val entity = items[i]
            items[i].channels?.sortWith { a, b -> compareChannels(a, b) }
            items[i] = entity
        }
    }

    /**
     * A null channel list counts as an empty group.
     */
    override fun getChildCount(groupPosition: Int): Int {
        return items[groupPosition].channels?.size ?: 0
    }

    override fun getGroupCount(): Int = items.size

    override fun onBindChildViewHolder(holder: ExpandableAdapter.ViewHolder, groupPosition: Int, position: Int, payloads: List<Any>) {
        // Sorting runs before the lookup below so that position indexes the sorted order. Every
        // group is re-sorted on each row bind.
        sortAllChannels()
        holder as ExpandableItemViewHolder

        // Throws when the group's channel list is null.
        val model = items[groupPosition].channels?.get(position)!!

        val semiBold = ResourcesCompat.getFont(activity, inter_semibold_600)
        val regular = ResourcesCompat.getFont(activity, inter_regular_400)
        val colorWhite = ContextCompat.getColor(activity, colorNeutral20)
        val colorGray = ContextCompat.getColor(activity, colorNeutral40)
        val colorSteel = ContextCompat.getColor(activity, colorPrimary90)

        // Highlight logic
        if (shouldHighlight(model, position, groupPosition)) {
            holder.binding.txtName.typeface = semiBold
            holder.binding.txtName.setTextColor(colorWhite)
        } else {
            holder.binding.txtName.typeface = regular
            holder.binding.txtName.setTextColor(colorGray)
        }

        // This uses contains, not equality. Every channel in the selected group whose title
        // contains searchQuery gets the selected background.
        val isSelected = model.title.contains(searchQuery) && groupPosition == selectedIndex
        if (isSelected) {
            holder.binding.cardMain.setBackgroundColor(colorSteel)
            holder.binding.cardMain.setBackgroundResource(shape_rounded_small)
        } else {
            // Resource 0 clears the background, so a recycled holder drops an earlier selection.
            holder.binding.cardMain.setBackgroundResource(0)
        }

        // Unread and mention handling
        val count = model.unreadCount
        val mentionCount = model.mentionCount

        if (mentionCount > 0) {
            holder.binding.ivMention.setVisibility(View.VISIBLE)
        } else {
            holder.binding.ivMention.setVisibility(View.GONE)
        }

        val limit = unreadBadgeLimit
        // The unread badge wins over the mention icon. With 3 unread and any mentions, the count
        // shows and the icon hides. Counts above 9 show nine_plus_unread.
        if (count > 0 && count <= limit) {
            holder.binding.txtCount.setText("$count @")
            holder.binding.txtCount.setVisibility(View.VISIBLE)
            holder.binding.ivMention.setVisibility(View.GONE)
        } else if (count > 0 && count > limit) {
            holder.binding.txtCount.setText(activity.getString(nine_plus_unread))
            holder.binding.txtCount.setVisibility(View.VISIBLE)
            holder.binding.ivMention.setVisibility(View.GONE)
        } else {
            holder.binding.txtCount.setVisibility(View.GONE)
        }

        // Name and click
        holder.binding.txtName.text = "#${model.name?.lowercase()}"
        // The listener captures this bind's groupPosition and model. The next bind replaces it.
        holder.binding.root.setOnClickListener {
            onChannelClick(this, groupPosition, model, it)
        }
    }

    override fun onBindGroupViewHolder(viewHolder: ExpandableAdapter.ViewHolder, groupPosition: Int, isExpand: Boolean, payloads: List<Any>) {
        val holder = viewHolder as ExpandableChildHolder

        // If payloads are empty, handle full bind (arrow, colors, unread state)
        if (payloads.isEmpty()) {
            // -180 is the end angle of the arrow animation in onGroupViewHolderExpandChange, so a full rebind and an animated
            // toggle leave the arrow pointing the same way.
            holder.binding.ivArrow.rotation = if (isExpand) -180f else 0f
            holder.binding.txtTitle.text = items[groupPosition].title
            bindUnreadState(groupPosition, isExpand, holder)
        }
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): ExpandableAdapter.ViewHolder {
        val binding = ChannelRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ExpandableItemViewHolder(binding)
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): ExpandableAdapter.ViewHolder {
        val binding = ChannelItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ExpandableChildHolder(binding)
    }

    /**
     * Only expanding sets ChannelUtils' selected entity; collapsing leaves it unchanged. Analytics
     * fire on every toggle.
     */
    override fun onGroupViewHolderExpandChange(viewHolder: ExpandableAdapter.ViewHolder, groupPosition: Int, duration: Long, isExpand: Boolean) {
        val holder = viewHolder as ExpandableChildHolder
        holder.binding.ivArrow.animate().setDuration(duration).rotation(
            if (isExpand) -180f else 0f
        ).start()

        bindUnreadState(groupPosition, isExpand, holder)

        if(isExpand) {
            ChannelUtils.setSelectedEntity(items[groupPosition])
        }
        Analytics2.trackChannelExpand(
            groupPosition = groupPosition,
            categoryTitle = items[groupPosition].title,
            categoryId = ChannelUtils.formatChannelId(items[groupPosition].externalId),
            expandState = if (isExpand) "expanded" else "collapsed"
        )
    }

    companion object {

        /**
         * The selection is stored in ChannelUtils before launch, so the analytics below read this
         * group and channel back. Counts are zeroed here, so after notifyDataSetChanged the row
         * loses its badge and is re-placed by compareChannels.
         */
        private fun onChannelClick(
            adapter: ChannelListAdapter,
            groupPosition: Int,
            model: ChannelModel,
            it: View
        ) {
            // Update selection and search query
            ChannelUtils.setSelectedEntity(adapter.items[groupPosition])
            ChannelUtils.setSelectedChannel(model)
            // The title becomes the match text used by isSelected and shouldHighlight.
            adapter.searchQuery = model.title.toString()
            adapter.selectedIndex = groupPosition
            model.unreadCount = 0
            model.mentionCount = 0
            model.pendingCount = 0

            // Open the channel in the screen that lists it
            adapter.onOpen(adapter.items[groupPosition], model)

            // Analytics
            Analytics2.trackChannelOpen(
                categoryTitle = ChannelUtils.getSelectedEntity()?.title,
                categoryId = ChannelUtils.formatChannelId(ChannelUtils.getSelectedEntity()?.externalId),
                channelTitle = ChannelUtils.getSelectedChannel()?.title,
                channelId = ChannelUtils.getSelectedChannel()?.name,
                status = ChannelUtils.getChannelStatus(ChannelUtils.getSelectedChannel())
            )

            // Refresh UI
            adapter.notifyDataSetChanged()
        }

        /**
         * More unreads come first. Equal unreads above 1 go straight to name order. Otherwise more
         * mentions come first, then names ascending. Example: unread 5 precedes unread 2. Two
         * channels with 3 unread each order by name even if their mentions differ. At 0 unread
         * each, 2 mentions precede 0. A null name on a always puts a first.
         */
        private fun compareChannels(a: ChannelModel, b: ChannelModel): Int {
            // 1. Compare by unreadCount first
            if (a.unreadCount != b.unreadCount) {
                return b.unreadCount.compareTo(a.unreadCount) // descending order
            }

            // 2. If unreadCount is equal and > 1, compare by name ascending
            if (a.unreadCount == b.unreadCount && a.unreadCount > 1) {
                return a.name?.compareTo(b.name ?: "") ?: -1
            }

            // 3. If unreadCount is equal but both are 0 or 1, compare by mentionCount descending
            if (a.mentionCount != b.mentionCount) {
                return b.mentionCount.compareTo(a.mentionCount) // descending order
            }

            // 4. If mentionCount is equal and > 0, compare by name ascending
            if (a.mentionCount == b.mentionCount && a.mentionCount > 0) {
                return a.name?.compareTo(b.name ?: "") ?: -1
            }

            // 5. Otherwise, compare by name ascending
            return a.name?.compareTo(b.name ?: "") ?: -1
        }
    }
}
