package app.community.adapters

import bindings.ChannelItemBinding
import pokercc.android.expandablerecyclerview.ExpandableAdapter

/**
 * View holder for a child item of an expandable list
 */
@Suppress("SuspiciousIndentation")
class ExpandableChildHolder
    (val binding: ChannelItemBinding) :
    ExpandableAdapter.ViewHolder(binding.root)
