/*
 * Hosts ChatScreen, an alias for chat.ChatContent, in a Fragment by returning a ComposeView from
 * onCreateView. The ChatViewModel comes from activityViewModels, so it belongs to the host
 * activity and is shared with any other fragment of that activity that asks for it.
 */
package app.course.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.catalog.ChatViewModel
import chat.ChatContent as ChatScreen

class PackageSearchFragment : Fragment() {
    private val viewModel: ChatViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            ChatScreen(viewModel)
        }
    }
}
