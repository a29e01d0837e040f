/*
 * Hosts one of three Compose chat screens in a fragment, picked by the mode string that
 * newInstance puts in the arguments and onCreateView reads, with meeting mode as the fallback.
 * Group and private modes get their view models from the host activity, so they share its chat
 * state. Meeting mode keeps its own message list in a Compose state. onViewCreated seeds that list
 * from the meeting's recent messages and registers a listener that replaces the list on each
 * update. onDestroyView unregisters the listener again.
 */
package com.galridex.reader.dyteViews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.catalog.ChatViewModel
import app.catalog.PrivateChatViewModel
import app.chat.ChatListener
import app.chat.ChatMessage
import app.chat.TextMessage
import app.chat3.ChatMessageItem
import chat.ChatContent
import chat.ChatPanel
import app.uikit.ChatRegistry

/**
 * The chat panel of the active-speaker screen. MODE_GROUP and MODE_PRIVATE show the class chat
 * of the host activity's view models; MODE_MEETING shows the meeting's own chat.
 */
class MeetingChatPanelFragment : Fragment() {

    /**
     * A Compose state, so when the listener assigns a new list, MeetingChat recomposes; each
     * update replaces the whole list rather than appending to it.
     */
    private val meetingMessages = mutableStateOf<List<ChatMessage>>(emptyList())

    private val meetingChatListener = object : ChatListener {
        override fun showMessages(messages: List<ChatMessage>) {
            meetingMessages.value = messages
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mode = requireArguments().getString(ARG_MODE, MODE_MEETING)
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, at the
            // same point where onDestroyView drops the meeting listener.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    when (mode) {
                        MODE_GROUP -> ChatContent(ViewModelProvider(requireActivity())[ChatViewModel::class.java])
                        MODE_PRIVATE -> PrivateChat(ViewModelProvider(requireActivity())[PrivateChatViewModel::class.java])
                        else -> MeetingChat()
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (requireArguments().getString(ARG_MODE) == MODE_MEETING) {
            val meeting = ChatRegistry.meeting
            meetingMessages.value = meeting.chatService.getRecentMessages()
            meeting.addChatEventListener(meetingChatListener)
        }
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated; without it the meeting would keep calling
        // this listener and writing to a state that no view shows.
        if (requireArguments().getString(ARG_MODE) == MODE_MEETING) {
            ChatRegistry.meeting.removeChatEventListener(meetingChatListener)
        }
        super.onDestroyView()
    }

    @Composable
    private fun PrivateChat(viewModel: PrivateChatViewModel) {
        val messages by viewModel.messages.collectAsState()
        // Keyed on the message count, so the unread refresh runs on the first composition and
        // again each time the count changes, not on every recomposition.
        LaunchedEffect(messages.size) { viewModel.refreshUnread() }
        ChatPanel(viewModel.messageInput, { viewModel.sendMessage() }) {
            LazyColumn(Modifier.fillMaxWidth().weight(1f)) { items(messages) { ChatMessageItem(it) } }
        }
    }

    @Composable
    private fun MeetingChat() {
        val messages by meetingMessages
        val input = remember { mutableStateOf("") }
        // The send action passes the trimmed input to the meeting's chat service, then clears the
        // field for the next message.
        ChatPanel(input, {
            ChatRegistry.meeting.chatService.sendMessage(input.value.trim())
            input.value = ""
        }) {
            LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
                items(messages) { message ->
                    val text = if (message is TextMessage) message.text else message.type.name
                    Text("${message.displayName}: $text", Modifier.padding(8.dp))
                }
            }
        }
    }

    companion object {
        const val MODE_MEETING = "meeting"
        const val MODE_GROUP = "group"
        const val MODE_PRIVATE = "private"
        private const val ARG_MODE = "mode"

        /**
         * The mode goes into the arguments, which Android restores when it recreates the fragment,
         * so the chosen chat is kept after a configuration change.
         */
        fun newInstance(mode: String) = MeetingChatPanelFragment().apply {
            arguments = Bundle().apply { putString(ARG_MODE, mode) }
        }
    }
}
