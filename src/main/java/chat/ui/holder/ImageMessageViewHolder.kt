/*
 * Binds an image chat message into a row: sender name and time as text, and the image loaded
 * asynchronously by Coil from the message link into the ImageView. Text colors are set from design
 * tokens once at construction, and a tap on the image passes the link to the callback given to the
 * constructor.
 */
package chat.ui.holder

import tokens.DesignTokens
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.ChatMessage
import app.chat.ImageMessage
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import coil.imageLoader
import coil.request.ImageRequest

class ImageMessageViewHolder(itemView: View, private val onImageClick: (String) -> Unit) : ChatMessageViewHolder(itemView) {
    private val senderNameView: TextView =
        itemView.findViewById(ViewIds.chat_image_message_text_view_sender_name)
    private val imageView: ImageView =
        itemView.findViewById(ViewIds.chat_image_message_image_view)
    private val timeView: TextView =
        itemView.findViewById(ViewIds.chat_image_message_text_view_time)

    init {
        applyTokens(ThemeProvider.designTokens)
    }

    override fun bind(message: ChatMessage) {
        // The cast throws ClassCastException if a message that is not an ImageMessage is bound
        // here.
        bindImageMessage(message as ImageMessage)
    }

    fun applyTokens(tokens: DesignTokens) {
        senderNameView.setTextColor(tokens.colors.text.primary)
        timeView.setTextColor(tokens.colors.text.secondary)
    }
    fun bindImageMessage(message: ImageMessage){
        senderNameView.text = message.displayName
        // enqueue returns at once; the image is set on imageView when the request for message.link
        // finishes.
        imageView.context.imageLoader
            .enqueue(
                ImageRequest.Builder(imageView.context).data(message.link).target(imageView)
                    .build(),
            )
        timeView.text = message.time

        // The listener is replaced on each bind, so a recycled row reports the link of its current
        // message.
        imageView.setOnClickListener{
            onImageClick(message.link)
        }
    }
}
