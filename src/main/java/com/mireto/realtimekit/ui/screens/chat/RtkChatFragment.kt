/*
 * Shows a meeting's chat. When the view is created it fills a RecyclerView with the chat service's
 * recent messages and registers a listener whose updates replace the whole list; the listener is
 * removed with the view. Trimmed, non-empty text is sent from the input, and any picked file is
 * sent through the chat service. Rows are typed as image, file or text.
 */
package com.mireto.realtimekit.ui.screens.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatListener
import app.chat.ChatMessage
import app.chat.FileMessage
import app.chat.ImageMessage
import app.chat.TextMessage
import app.realtime.UriHolder
import app.uikit.ChatRegistry
import app.uikit.ThemeProvider
import chat.ui.holder.ChatMessageViewHolder
import chat.ui.holder.FileMessageViewHolder
import chat.ui.holder.ImageMessageViewHolder
import com.galridex.reader.R.id as ViewIds
import com.galridex.reader.R.layout as LayoutIds

/**
 * The UI kit's chat screen: the meeting's messages (text, image and file rows), a field to send a
 * text and a button to send a file. Its close button calls the handler given to [setOnCloseListener].
 */
class RtkChatFragment : Fragment() {
    /**
     * Read from ChatRegistry on first use, which is onViewCreated at the earliest, and kept for
     * the fragment's life.
     */
    private val meeting by lazy { ChatRegistry.meeting }
    /**
     * The adapter's backing list; only the block that show posts changes it.
     */
    private val messages = ArrayList<ChatMessage>()
    private lateinit var list: RecyclerView
    private var onClose: () -> Unit = {}

    /**
     * Registered as a field because result launchers must exist before the fragment is started; a
     * cancelled pick gives a null uri and sends nothing.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri ?: return@registerForActivityResult
        // The toast needs a context, so it is shown only while the fragment is still added; a null
        // message falls back to a fixed text.
        meeting.chatService.sendFile(UriHolder(uri), emptyList()) { error ->
            if (error != null && isAdded) Toast.makeText(requireContext(), error.message ?: "The file was not sent", Toast.LENGTH_LONG).show()
        }
    }

    // A new message comes with the whole public chat, which the list shows.
    private val chatListener = object : ChatListener {
        override fun showMessages(messages: List<ChatMessage>) = show(messages)
    }

    /** Sets what the close button does. */
    fun setOnCloseListener(onClose: () -> Unit) {
        this.onClose = onClose
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.fragment_rtk_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(ThemeProvider.designTokens.colors.background.primary)
        list = view.findViewById(ViewIds.chat_messages)
        // stackFromEnd keeps a short chat against the bottom, next to the input.
        list.layoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        list.adapter = MessagesAdapter()
        val input = view.findViewById<EditText>(ViewIds.chat_input)
        view.findViewById<View>(ViewIds.chat_send).setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            // sendMessage returns its error directly; the input is cleared only on null, so failed
            // text stays for another try.
            val error = meeting.chatService.sendMessage(text)
            if (error == null) input.text.clear() else Toast.makeText(requireContext(), error.toString(), Toast.LENGTH_LONG).show()
        }
        view.findViewById<View>(ViewIds.chat_attach_file).setOnClickListener { pickFile.launch("*/*") }
        view.findViewById<View>(ViewIds.chat_close).setOnClickListener { onClose() }
        meeting.addChatEventListener(chatListener)
        show(meeting.chatService.getRecentMessages())
    }

    override fun onDestroyView() {
        // Pairs with addChatEventListener in onViewCreated, so a recreated view does not leave a
        // second listener feeding a dead list.
        meeting.removeChatEventListener(chatListener)
        super.onDestroyView()
    }

    private fun show(update: List<ChatMessage>) {
        // Posting runs the swap on the view's UI thread, whatever thread the update came from.
        list.post {
            messages.clear()
            messages.addAll(update)
            list.adapter?.notifyDataSetChanged()
            // Skipped on an empty list, where lastIndex would be -1.
            if (messages.isNotEmpty()) list.scrollToPosition(messages.lastIndex)
        }
    }

    private class TextMessageViewHolder(itemView: View) : ChatMessageViewHolder(itemView) {
        override fun bind(message: ChatMessage) {
            itemView.findViewById<TextView>(ViewIds.chat_text_message_sender_name).text = message.displayName
            // The adapter gives this holder every message that is neither an image nor a file, so
            // the cast assumes those are TextMessage.
            itemView.findViewById<TextView>(ViewIds.chat_text_message_text).text = (message as TextMessage).text
        }
    }

    private inner class MessagesAdapter : RecyclerView.Adapter<ChatMessageViewHolder>() {
        override fun getItemCount() = messages.size

        /**
         * onCreateViewHolder maps these same numbers back: 1 image, 2 file, 0 text.
         */
        override fun getItemViewType(position: Int) = when (messages[position]) {
            is ImageMessage -> 1
            is FileMessage -> 2
            else -> 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessageViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                1 -> ImageMessageViewHolder(inflater.inflate(LayoutIds.item_rtk_chat_image_message, parent, false)) { url ->
                    startActivity(RtkImageViewerActivity.createIntent(requireContext(), url))
                }
                // The first callback argument is ignored; the link opens in whatever app handles
                // ACTION_VIEW for it.
                2 -> FileMessageViewHolder(inflater.inflate(LayoutIds.item_rtk_chat_file_message, parent, false)) { _, link ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }
                else -> TextMessageViewHolder(inflater.inflate(LayoutIds.item_rtk_chat_text_message, parent, false))
            }
        }

        override fun onBindViewHolder(holder: ChatMessageViewHolder, position: Int) = holder.bind(messages[position])
    }
}
