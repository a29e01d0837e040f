/*
 * On a long press, opens the reaction sheet only when the message has reactions, and always
 * consumes the event by returning true.
 */
package app.community.fragments

import android.view.View
import com.galridex.reader.community.MessageModel

class MessageLongClickListener(
    private val message: MessageModel,
    private val fragment: MessageFragment
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        if (!message.reactions.isNullOrEmpty() )
            fragment.showReactionSheet(message)
        return true
    }

}
