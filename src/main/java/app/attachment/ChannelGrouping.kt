package app.attachment

import com.galridex.reader.community.ChannelModel

/** The lines a channel's welcome (ChannelOnboardingFragment) lists, each an icon and its text. */
object ChannelGrouping {

    /** What the channel is about, the user's place in it and since when it is there, in that order. */
    @JvmStatic
    fun buildChannelInfo(channel: ChannelModel?): LinkedHashMap<Int, String> {
        val info = LinkedHashMap<Int, String>()
        channel?.description?.takeIf { it.isNotBlank() }?.let { info[android.R.drawable.ic_menu_info_details] = it }
        channel?.role?.let {
            info[android.R.drawable.ic_menu_myplaces] =
                if (it == "admin") "You manage this channel" else "You are a member of this channel"
        }
        channel?.createdAt?.let { info[android.R.drawable.ic_menu_my_calendar] = "Created on ${ChannelUtils.formatDate(it)}" }
        return info
    }
}
