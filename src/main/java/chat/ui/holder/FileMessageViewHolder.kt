/*
 * Binds a file chat message into a row: sender, time, file name and a details line built from the
 * upper-cased extension and a formatted size. Colors come from the theme's design tokens once, in
 * the constructor, so rebinding the holder only changes text and the download click handler.
 * Tapping download hands the file name and link to the callback passed in.
 */
package chat.ui.holder

import tokens.ColorTokens
import tokens.DesignTokens
import utils.FileSizeFormatter
import android.content.res.ColorStateList
import android.util.StateSet
import android.view.View
import android.widget.TextView
import app.chat.ChatMessage
import app.chat.FileMessage
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import com.mireto.realtimekit.ui.view.RtkImageButton

/**
 * onDownloadFileClick receives the file name first and the link second.
 */
class FileMessageViewHolder(itemView: View, private val onDownloadFileClick: (String, String) -> Unit) :
    ChatMessageViewHolder(itemView) {

    private val senderNameView: TextView =
        itemView.findViewById(ViewIds.rtklabelatom_chat_file_message_sender_name)
    private val timeView: TextView =
        itemView.findViewById(ViewIds.rtklabelatom_chat_file_message_time)
    private val fileNameView: TextView =
        itemView.findViewById(ViewIds.rtklabelatom_chat_file_message_file_name)
    private val fileDetailsView: TextView =
        itemView.findViewById(ViewIds.rtklabelatom_chat_file_message_file_details)
    private val downloadButton: RtkImageButton =
        itemView.findViewById(ViewIds.rtkimagebutton_chat_file_message_download)
    private val fileDetailsContainer: View =
        itemView.findViewById(ViewIds.constraintlayout_chat_file_message_file_details)

    init {
        applyTokens(ThemeProvider.designTokens)
    }

    override fun bind(message: ChatMessage) {
        // The cast throws ClassCastException if a message that is not a FileMessage is bound to
        // this holder.
        bindFileMessage(message as FileMessage)
    }

    private fun applyTokens(tokens: DesignTokens) {
        senderNameView.setTextColor(tokens.colors.text.primary)
        timeView.setTextColor(tokens.colors.text.secondary)
        fileNameView.setTextColor(tokens.colors.text.primary)
        fileDetailsView.setTextColor(tokens.colors.text.secondary)
        fileDetailsContainer.backgroundTintList =
            ColorStateList.valueOf(tokens.colors.background.surface)
        downloadButton.applyDesignTokens(tokens)
        downloadButton.backgroundTintList = ColorStateList.valueOf(ThemeProvider.designTokens.colors.brand)
        downloadButton.imageTintList =
            ColorStateList.valueOf(tokens.colors.text.primary)
    }

    fun bindFileMessage(message: FileMessage) {
        // display the sender name of the sender of the message
        senderNameView.text = message.displayName
        // display the time of the message
        timeView.text = message.time
        // display the name of the file that was sent in the message
        fileNameView.text = message.name
        // Example: "report.pdf?v=2" gives "PDF", so the details read "PDF | " plus the formatted
        // size; a name without a dot gives an empty label and the line starts with " | ".
        val fileTypeLabel = message.name.fileTypeLabel().uppercase()
        // format the file size and put it with the fileTypeLabel
        fileDetailsView.text =
            "$fileTypeLabel | ${FileSizeFormatter.format(message.fileSize)}"
        // set the on click listener on the download button to download the file
        downloadButton.setOnClickListener {
            onDownloadFileClick(message.name, message.link)
        }
    }

    // extension after the last '.', without any query part
    private fun String.fileTypeLabel(): String =
        substringAfterLast('.', missingDelimiterValue = "")
            .substringBefore('?')

    /**
     * Builds a two-state tint: surface color while pressed, secondary background for every other
     * state. ColorStateList uses the first matching entry and StateSet.WILD_CARD matches any
     * state, so the wildcard must stay last or the pressed color would never apply.
     */
    private fun ColorTokens.buttonTint(): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            StateSet.WILD_CARD,
        )

        val colors = intArrayOf(
            background.surface,
            background.secondary,
        )

        return ColorStateList(states, colors)
    }
}
