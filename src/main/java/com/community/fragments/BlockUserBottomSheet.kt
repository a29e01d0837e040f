/*
 * Shows a confirmation bottom sheet for blocking or unblocking the author of a community message.
 * newInstance packs the message and mode flags into the fragment arguments, and onCreate unpacks
 * them into fields. onViewCreated fills the icon and texts for the chosen mode. The action button
 * calls CommunityManager, shows a toast, posts a BlockUnBlockUser event on the default EventBus
 * and dismisses. onCreateDialog sets the sheet's peek height from the laid-out content once it is
 * shown, so onCreateView must have assigned binding before that.
 */
package com.community.fragments

import res.DrawableRes
import res.LayoutRes
import res.StringRes
import res.StyleRes
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import app.resources.MaterialIdRes
import bindings.BlockUserBinding
import api2.CommunityManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.reader.community.BlockUnBlockUser
import com.galridex.reader.community.MessageModel
import org.greenrobot.eventbus.EventBus

class BlockUserBottomSheet : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView and read by onViewCreated and the dialog's show listener, both of
     * which run after inflation.
     */
    lateinit var binding: BlockUserBinding

    /**
     * newInstance stores this flag and unblockUser as opposites, so exactly one is true. Without
     * arguments both stay false, the layout keeps its default texts and the button does nothing.
     */
    private var blockUser: Boolean = false
    private var unblockUser: Boolean = false
    private var fromComments: Boolean = false
    /**
     * Copied in onCreate from the message's member; they stay null when the message or its member
     * is absent.
     */
    private var memberName: String? = null
    private var memberId: String? = null
    private var messageModel: MessageModel? = null

    companion object {
        /**
         * The argument keys written here must match the ones onCreate reads back.
         */
        fun newInstance(messageModel: MessageModel, block: Boolean, fromComments: Boolean): BlockUserBottomSheet {
            val fragment = BlockUserBottomSheet()
            val bundle = Bundle()
            bundle.putParcelable("message_modal", messageModel)
            bundle.putBoolean("is_block_user", block)
            bundle.putBoolean("is_unblock_user", !block)
            bundle.putBoolean("is_from_comments", fromComments)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getTheme(): Int {
        return StyleRes.CustomBottomSheetDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments survive fragment recreation, so the fields are rebuilt from them on every
        // onCreate.
        arguments?.let {
            blockUser = it.getBoolean("is_block_user")
            unblockUser = it.getBoolean("is_unblock_user")
            fromComments = it.getBoolean("is_from_comments")
            messageModel = it.getParcelable("message_modal")
            memberName = messageModel?.member?.name
            memberId = messageModel?.member?.id
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The listener runs only once the dialog is shown, when the content has been measured, so
        // the height read below is the laid-out one.
        dialog.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            val parentLayout =
                bottomSheetDialog.findViewById<View>(MaterialIdRes.design_bottom_sheet) as FrameLayout
            // Open the sheet tall enough to show the whole content
            val behaviour = BottomSheetBehavior.from(parentLayout)
            // A peek height equal to the content height makes the collapsed state show the whole
            // sheet.
            behaviour.peekHeight = binding.layoutContent.height
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(
            inflater, LayoutRes.fragment_block_user_bottom_sheet, container, false
        )
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (blockUser) {
            with(binding) {
                imageIcon.setImageResource(DrawableRes.ic_block_new)
                buttonAction.text = getString(StringRes.yes_block_them)
                // Only the first word of the member name is used: a name "first last" gives
                // "first", a name without spaces is used whole, and a null name gives an empty
                // string.
                textMessage.text = getString(StringRes.block_user_message, memberName?.split(" ")
                    ?.get(0) ?: "")
                textTitle.text = getString(StringRes.block_user_, memberName)
                buttonAction.text =
                    getString(StringRes.block_user_, memberName?.split(" ")?.get(0) ?: "")
            }
        } else if (unblockUser) {
            with(binding) {
                imageIcon.setImageResource(DrawableRes.ic_unblock_new)
                buttonAction.text = getString(StringRes.yes_unblock_them)
                textMessage.text = getString(StringRes.unblock_user_message)
                textTitle.text = getString(StringRes.un_block_user_, memberName)
                buttonAction.text =
                    getString(StringRes.un_block_user_, memberName?.split(" ")?.get(0) ?: "")
            }
        }

        // Each branch runs the same steps in this order: manager call, toast, event with the
        // original message and the new block state, then dismiss.
        binding.buttonAction.setOnClickListener {
            if (blockUser) {
                CommunityManager.blockUser(memberId!!)
                Toast.makeText(requireActivity(),getString(StringRes.blocked_success),Toast.LENGTH_LONG).show()
                val blockUnBlockUser = BlockUnBlockUser()
                blockUnBlockUser.messageModel = messageModel
                blockUnBlockUser.block = true
                // Any subscriber registered on the default bus receives the event with block set
                // to true.
                EventBus.getDefault().post(blockUnBlockUser)
                dismiss()

            } else if (unblockUser) {
                CommunityManager.unblockUser(memberId!!)
                Toast.makeText(requireActivity(),getString(StringRes.unblocked_success),Toast.LENGTH_LONG).show()
                val blockUnBlockUser = BlockUnBlockUser()
                blockUnBlockUser.messageModel = messageModel
                blockUnBlockUser.block = false
                // Same event type as the block branch, with block false, so subscribers tell the
                // two actions apart by that field.
                EventBus.getDefault().post(blockUnBlockUser)
                dismiss()
            }
        }
    }

}
