package app.community.adapters

import bindings.ChannelRowBinding
import pokercc.android.expandablerecyclerview.ExpandableAdapter

/**
 * Expandable view holder extended from [ExpandableAdapter.ViewHolder]
 */
class ExpandableItemViewHolder(val binding: ChannelRowBinding) : ExpandableAdapter.ViewHolder(binding.root)
