/*
 * Shows a bottom sheet that confirms deleting one message in a channel. newInstance stores the
 * message and channel as arguments, and onCreate reads them back into fields. The delete button
 * sends the channel and message ids through SocketManager and then dismisses the dialog. The show
 * listener sizes the peek height to the inflated content, so binding must be set in onCreateView
 * before the dialog appears.
 */
package com.community.fragments

import res.LayoutRes
import res.StyleRes
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import app.resources.MaterialIdRes
import bindings.MessageDeleteBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.MessageModel
import unnamed.SocketManager

class MessageDeleteBottomSheet : BottomSheetDialogFragment() {

    lateinit var binding: MessageDeleteBinding

    private var messageModel: MessageModel? = null
    /**
     * Stays null if the "CHANNEL" argument is missing; the delete call still runs with a text id
     * in that case.
     */
    private var channel: ChannelModel? = null

    companion object {
        fun newInstance(messageModel: MessageModel, channelModel: ChannelModel): MessageDeleteBottomSheet {
            val fragment = MessageDeleteBottomSheet()
            val bundle = Bundle()
            bundle.putParcelable("message_modal", messageModel)
            // The keys "message_modal" and "CHANNEL" must match the ones read in onCreate.
            bundle.putParcelable("CHANNEL", channelModel)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getTheme(): Int {
        return StyleRes.CustomBottomSheetDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            messageModel = it.getParcelable("message_modal")
            channel = it.getParcelable("CHANNEL")
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Runs after the dialog is shown, when layoutContent has its measured height.
        dialog.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            val parentLayout =
                bottomSheetDialog.findViewById<View>(MaterialIdRes.design_bottom_sheet) as FrameLayout
            // Open the sheet tall enough to show the whole content
            val behaviour = BottomSheetBehavior.from(parentLayout)
            behaviour.peekHeight = binding.layoutContent.height
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, LayoutRes.fragment_message_delete_bottom_sheet, container, false
        )
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.buttonDelete.setOnClickListener {
            // Calling toString on a nullable id yields the text "null" when the channel, message
            // or id is null, so the socket call always receives two strings.
            SocketManager.deleteMessage(channel?.id.toString(), messageModel?.id.toString())
            // The sheet closes right after the request is sent, without waiting for any reply from
            // the socket.
            dialog?.dismiss()
        }
    }

}
