/*
 * Shows a video item's chat as a Compose list and sends messages on behalf of its host. The view
 * model is built once per fragment from the arguments and the app's user id, and it supplies the
 * messages and a sending-blocked state. The composition collects both and reports changes to the
 * optional ChatListener. sendMessage works only after onCreateView, because it uses the view model
 * set there; before that, the lateinit property throws.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.catalog.ChatViewModel
import app.catalog.ItemViewModelFactory
import app.chat3.ChatMessageItem
import com.galridex.applicationlevel.ApplicationLevel

/**
 * The live chat of a video item (ExoPlayerActivity): lists the item's messages and sends what the
 * host's input hands over. Arguments: ITEM_ID, FNAME (the sender's name) and CHAT_TOKEN.
 */
class ChatFragment : Fragment() {

    interface ChatListener {
        fun onChatCleared()
        fun onChatBlockedChanged(isBlocked: Boolean)
        fun onLiveStateChanged(isLive: Boolean, isLiveChat: Boolean)
    }

    private var chatListener: ChatListener? = null
    private lateinit var viewModel: ChatViewModel

    fun setChatListener(listener: ChatListener?) {
        chatListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // The view model is owned by this fragment, so the same one is returned across
        // configuration changes and the factory matters only the first time; a missing ITEM_ID
        // throws at the !! assertion.
        viewModel = ViewModelProvider(
            this,
            ItemViewModelFactory(
                args.getString("ITEM_ID")!!, args.getString("FNAME") ?: "", args.getString("CHAT_TOKEN") ?: "",
                "", ApplicationLevel.getInstance().userId, false, requireActivity().application
            )
        )[ChatViewModel::class.java]
        return ComposeView(requireContext()).apply {
            setContent {
                val messages by viewModel.messages.collectAsState()
                val blocked by viewModel.sendingBlockedFlow.collectAsState()
                // Runs on the first composition and again each time the blocked value changes, so
                // the listener also learns the starting state.
                LaunchedEffect(blocked) { chatListener?.onChatBlockedChanged(blocked) }
                // Keyed on emptiness rather than on the list, so it fires when the list becomes
                // empty, including the empty list at first showing, and not on each new message.
                LaunchedEffect(messages.isEmpty()) { if (messages.isEmpty()) chatListener?.onChatCleared() }
                LazyColumn { items(messages) { ChatMessageItem(it) } }
            }
        }
    }

    fun sendMessage(message: String) {
        // sendMessage takes no argument, so the text goes through the view model's input state
        // first.
        viewModel.messageInputText.value = message
        viewModel.sendMessage()
    }
}
