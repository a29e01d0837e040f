package app.community.adapters

/** Told when a quick reaction, or the add-reaction button, is tapped in the reaction strip. */
interface RecentReactionClickListener {
    fun onReactionClick(reaction: String)
    fun onAddReactionClick()
}
