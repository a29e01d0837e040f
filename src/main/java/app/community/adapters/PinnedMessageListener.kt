package app.community.adapters

/** Told which pinned message was tapped. */
interface PinnedMessageListener {
    fun onPinnedMessageClick(position: Int)
}
