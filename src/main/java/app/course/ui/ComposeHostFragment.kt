/*
 * Hosts the Compose chat screen inside a Fragment. onCreateView returns a ComposeView whose
 * content draws ChatContent with a ChatViewModel shared at activity scope. onAttach keeps the host
 * context as the listener only when it implements the empty Listener interface.
 */
package app.course.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.catalog.ChatViewModel
import chat.ChatContent

class ComposeHostFragment : Fragment() {
    interface Listener{}

    private var listener:Listener?  = null

   /**
    * activityViewModels ties the model to the host activity, so other fragments in that activity
    * receive the same ChatViewModel instance.
    */
   private val viewModel: ChatViewModel by activityViewModels()
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener){
            listener = context
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        return ComposeView(requireContext()).apply {
            setContent {
                screenContent()
            }
        }
    }
    @Composable
    private fun screenContent() {
        ChatContent(viewModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setRetainInstance(true) keeps this fragment object alive across configuration changes
        // such as rotation instead of recreating it.
        setRetainInstance(true)
    }
}
