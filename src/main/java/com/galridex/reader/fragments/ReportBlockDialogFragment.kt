/*
 * Shows a full-screen confirmation dialog in one of two modes chosen by flags in its arguments: a
 * report-success notice, or a prompt to block or unblock a user. onViewCreated reads the flags,
 * the name and the user id, then fills in the icon, title, message and button labels. In block or
 * unblock mode, confirm starts BlockUserTask on the thread pool with the id and "block" or
 * "unblock", shows a toast and notifies the listener. Both buttons dismiss the dialog and finish
 * the host activity unless it is HomeActivity or CommentDetailActivity; cancel in block mode only
 * dismisses. newInstance sets only the listener, so the caller must supply the arguments.
 */
package com.galridex.reader.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.CommentDetailActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.utility.BlockUserTask
import androidx.fragment.app.DialogFragment
import databinding.ReportBlockDialogBinding
import resources.ColorRes
import resources.DrawableRes
import resources.LayoutRes
import resources.StringRes

class ReportBlockDialogFragment : DialogFragment() {
    private lateinit var binding: ReportBlockDialogBinding

    /**
     * May be null; in that case the block-state callback is skipped.
     */
    private var listener: OnUserBlockUnblockListener? = null

    /**
     * Gets the singleton once, when the fragment is constructed.
     */
    private val applicationLevel = ApplicationLevel.getInstance()

    /**
     * The three report flags take precedence over the block and unblock flags in onViewCreated; if
     * no flag is set, the layout keeps its default texts.
     */
    private var isCommentReported = false
    private var isPostReported = false
    private var isUserReported = false
    private var isBlockUser = false
    private var isUnblockUser = false
    /**
     * Read from the "userID" key; when it is null, the task still receives null but the listener
     * is not called.
     */
    private var userId: String? = null
    private var userName: String? = null

    // First word of the user's name, or an empty string when no name is set.
    private fun firstWord(): String {
        // Splits on single spaces: "Ann Lee" gives ["Ann", "Lee"] and returns "Ann"; a name with a
        // leading space, such as " Ann", returns "".
        val token = userName?.split(" ")
        return token?.get(0) ?: ""
    }

    /**
     * Block is checked before unblock; in report mode neither is set, so confirm only dismisses
     * and may finish the host.
     */
    private fun onConfirmClicked(v: View) {

        if (isBlockUser) {
            // executeOnExecutor returns at once, so the toast and listener call below run without
            // waiting for the task's outcome.
            BlockUserTask(requireActivity()).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                userId,
                "block"
            )
            Toast.makeText(
                requireActivity(),
                applicationLevel.getLocalizedString(StringRes.blocked_success, "blocked_success"),
                Toast.LENGTH_LONG
            ).show()
            userId?.let { id ->
                listener?.onUserBlockStateChanged(id, true)
            }
        } else if (isUnblockUser) {
            BlockUserTask(requireActivity()).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                userId,
                "unblock"
            )
            Toast.makeText(
                requireActivity(),
                applicationLevel.getLocalizedString(StringRes.unblocked_success, "unblocked_success"),
                Toast.LENGTH_LONG
            ).show()
            userId?.let { id ->
                listener?.onUserBlockStateChanged(id, false)
            }
        }

        // dismiss commits its removal asynchronously, so the fragment is still attached when
        // requireActivity is called next.
        this@ReportBlockDialogFragment.dismiss()

        // Any host other than these two activities is closed together with the dialog.
        if (requireActivity() !is HomeActivity && requireActivity() !is CommentDetailActivity) {
            requireActivity().finish()
        }

    }

    private fun onCancelClicked(v: View) {

        // In block mode, cancel leaves the host open; unblock and report modes fall through to the
        // same finish rule as confirm.
        if (isBlockUser) {
            this@ReportBlockDialogFragment.dismiss()
            return
        }

        this@ReportBlockDialogFragment.dismiss()

        if (requireActivity() !is HomeActivity && requireActivity() !is CommentDetailActivity) {
            requireActivity().finish()
        }


    }

    fun setOnUserBlockUnblockListener(listener: OnUserBlockUnblockListener?) {
        this.listener = listener
    }

    interface OnUserBlockUnblockListener {
        /**
         * blocked is true after a block and false after an unblock.
         */
        fun onUserBlockStateChanged(userId: String, blocked: Boolean)
    }

    companion object Factory {

        /**
         * Attaches only the listener; flags, name and id must be put into arguments by the caller
         * before the dialog is shown.
         */
        fun newInstance(onUserBlockUnblockded: OnUserBlockUnblockListener): ReportBlockDialogFragment {

            val fragment = ReportBlockDialogFragment()
            fragment.setOnUserBlockUnblockListener(onUserBlockUnblockded)

            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is requested before any content is set, so the dialog window has no
        // title bar.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = DataBindingUtil.inflate(
            inflater,
            LayoutRes.dialog_report_block,
            container,
            false
        )

        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Touches outside the dialog do not close it; closing is left to the buttons or to the
        // back action.
        dialog!!.setCanceledOnTouchOutside(false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Stretches the window to full screen with a transparent background, so only the layout's
        // own drawing is visible.
        dialog?.let { dialog ->
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getBoolean returns false for a missing key, and the elvis covers a null arguments
        // bundle.
        isCommentReported = arguments?.getBoolean("IS_COMMENT_REPORTED_SUCCESS") ?: false
        isPostReported = arguments?.getBoolean("IS_POST_REPORTED_SUCCESS") ?: false
        isUserReported = arguments?.getBoolean("IS_USER_REPORTED_SUCCESS") ?: false
        isBlockUser = arguments?.getBoolean("IS_BLOCK_USER") ?: false
        isUnblockUser = arguments?.getBoolean("IS_UNBLOCK_USER") ?: false
        userName = arguments?.getString("NAME")
        userId = arguments?.getString("userID")

        // Report mode swaps in a green success icon, hides cancel and shows a single "got it"
        // button. The title is chosen by checking post first, then comment, then user.
        if (isCommentReported || isPostReported || isUserReported) {

            binding.icon.setImageResource(DrawableRes.ic_block_success)
            binding.icon.setColorFilter(ContextCompat.getColor(requireActivity(), ColorRes.colorCheckGreen), PorterDuff.Mode.SRC_IN)
            binding.cancelButton.visibility = View.GONE

            binding.confirmButton.text = applicationLevel.getLocalizedString(StringRes.got_it, "got_it")

            binding.messageText.text =
                applicationLevel.getLocalizedString(StringRes.report_success_msg, "report_success_msg")

            if (isPostReported)
                binding.titleText.text = applicationLevel.getLocalizedString(StringRes.post_reported_success, "post_reported_success")
            else if (isCommentReported)
                binding.titleText.text = applicationLevel.getLocalizedString(StringRes.comment_reported_successfully, "comment_reported_successfully")
            else if (isUserReported)
                binding.titleText.text = applicationLevel.getLocalizedString(StringRes.member_reported_success, "member_reported_success")
        } else {
            if (isBlockUser) {
                binding.icon.setImageResource(DrawableRes.ic_block_new)
                // The message and confirm label use only the first word of the name, while the
                // title uses the full name.
                binding.messageText.text = applicationLevel.getFormattedLocalizedString(StringRes.block_user_message, "block_user_message", firstWord())
                binding.titleText.text = applicationLevel.getFormattedLocalizedString(StringRes.block_user_, "block_user_", userName)
                binding.confirmButton.text = applicationLevel.getFormattedLocalizedString(StringRes.block_user_, "block_user_", firstWord())

            } else if (isUnblockUser) {
                binding.icon.setImageResource(DrawableRes.ic_unblock_new)
                binding.confirmButton.text = applicationLevel.getLocalizedString(StringRes.yes_unblock_them, "yes_unblock_them")
                binding.messageText.text = applicationLevel.getLocalizedString(StringRes.unblock_user_message, "unblock_user_message")
                binding.titleText.text = applicationLevel.getFormattedLocalizedString(StringRes.un_block_user_, "un_block_user_", userName)
                binding.confirmButton.text = applicationLevel.getFormattedLocalizedString(StringRes.un_block_user_, "un_block_user_", firstWord())
            }
        }
        // Listeners are attached in every mode, so confirm works as a plain dismiss in report
        // mode.
        binding.confirmButton.setOnClickListener(::onConfirmClicked)
        binding.cancelButton.setOnClickListener(::onCancelClicked)
    }
}
