package app.community.adapters

import bindings.ChannelItemBinding
import pokercc.android.expandablerecyclerview.a_2.d_2

/**
 * View holder for a child item of an expandable list
 */
@Suppress("SuspiciousIndentation")
class ExpandableChildHolder
    (val binding: ChannelItemBinding) :
    d_2(binding.root)
