/*
 * Shows a chat screen inside a bottom sheet dialog: the sheet inflates a holder layout, opens
 * fully expanded and swaps an RtkChatFragment into the layout's container through the child
 * fragment manager. The close listener is attached in a posted runnable queued after the commit,
 * and invoking it dismisses the whole sheet.
 */
package chat.ui.holder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.uikit.LayoutIds
import com.galridex.reader.R.style as ThemeStyles
import app.uikit.ViewIds
import com.mireto.realtimekit.ui.screens.chat.RtkChatFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ChatBottomSheetFragment : BottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle runs before super.onCreate so the dialog is built with this theme when it is
        // created.
        setStyle(STYLE_NORMAL, ThemeStyles.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(LayoutIds.bottom_sheet_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // open the dialog expanded
        (view.parent as View).let { parent ->
            BottomSheetBehavior.from(parent).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed set, dragging the sheet down hides it instead of stopping at
                // a collapsed height.
                skipCollapsed = true
            }
        }

        val container = view.findViewById<View>(ViewIds.bottom_sheet_chat)
        val chatFragment = RtkChatFragment()
        childFragmentManager.beginTransaction()
            .replace(container.id, chatFragment)
            .commit()
        // dismiss the sheet when the chat screen invokes its close callback
        container.post {
            chatFragment.setOnCloseListener {
                dismiss()
            }
        }
    }
}
