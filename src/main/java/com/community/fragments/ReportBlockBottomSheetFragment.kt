/*
 * A bottom sheet that lets the user report a message or a member. onViewCreated reads the
 * arguments, shows the loader and asks the view model for "message" or "user" reasons. render then
 * handles the reply. A Success that carries reasons fills the list and expands the sheet. A
 * Success with isSuccess and no reasons means a submitted report went through, so it logs
 * analytics, shows a toast and dismisses. The submit button sends ReportMessage or ReportUser with
 * the adapter's current selection, and the result comes back through render.
 */
package com.community.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.community.adapters.ReportReasonAdapter
import bindings.ReportBlockBinding
import com.google.android.material.R as MaterialR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.Entity
import com.galridex.reader.community.MessageModel
import com.galridex.reader.community.ReportMessageOrUser
import app.attachment.Analytics2
import app.attachment.ChannelUtils
import core.BaseBottomSheet
import core.ChannelViewModel
import core.ChannelViewState
import core.ChannelEvent
import core.ReportResultState
import res.R

class ReportBlockBottomSheetFragment : BaseBottomSheet<ChannelViewState, ChannelEvent, ChannelViewModel>() {
    override val viewModel: ChannelViewModel by viewModels()
    lateinit var binding: ReportBlockBinding
    /**
     * Null until the reasons arrive. A submit click before that finds no selection and only shows
     * the "Please select reasons" toast.
     */
    private var adapter: ReportReasonAdapter? = null
    /**
     * Every branch checks isReportMessage before isReportUser, so if both are true the sheet acts
     * as a message report, including the "message" reason type.
     */
    private var isReportMessage = false
    private var isReportUser = false
    private var channel: ChannelModel? = null
    private var entity: Entity? = null
    private var message: MessageModel? = null

    companion object {
        /**
         * Null booleans are stored as false. The parcelables are stored as given, null included.
         * The keys must match the ones read in onViewCreated.
         */
        fun newInstance(
            entity: Entity?,
            channel: ChannelModel?,
            message: MessageModel?,
            isReportMessage: Boolean?,
            isReportUser: Boolean?
        ): ReportBlockBottomSheetFragment {
            val args = Bundle()
            args.putParcelable("ENTITY", entity)
            args.putParcelable("CHANNEL", channel)
            args.putParcelable("MESSAGE", message)
            args.putBoolean("IS_REPORT_MESSAGE", isReportMessage ?: false)
            args.putBoolean("IS_REPORT_USER", isReportUser ?: false)
            val fragment = ReportBlockBottomSheetFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun render(viewState: ChannelViewState) {
        // A null reportState returns early and leaves the sheet unchanged.
        val reportViewState = viewState.reportState ?: return
        when (reportViewState) {
            is ReportResultState.Success -> {
                binding.loader.visibility = View.GONE
                val responseModel = reportViewState.response
                // Success has two meanings. A non-null reasons list is the answer to LoadReasons.
                // A null list means the reply to a submitted report, judged by isSuccess.
                val reasons = responseModel?.reasons
                if (reasons != null) {
                    adapter = ReportReasonAdapter(this, reasons)
                    binding.reasonList.adapter = adapter
                    // The sheet is expanded after the adapter is set, so the full reasons list is
                    // visible.
                    val dialog = dialog as BottomSheetDialog
                    val bottomSheet = dialog.findViewById<View>(MaterialR.id.design_bottom_sheet) as FrameLayout
                    BottomSheetBehavior.from(bottomSheet).apply {
                        setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                } else {
                    val responseModel = reportViewState.response
                    if (responseModel?.isSuccess == true) {
                        if (isReportMessage) {
                            // The selection is logged in its string form together with the message
                            // id.
                            Analytics2.reportMessage(message?.messageId, adapter?.selected.toString())
                            ChannelUtils.showToast(requireActivity(), "Message reported successfully")
                            dismiss()
                        } else if (isReportUser) {
                            Analytics2.reportUser(
                                message?.messageId,
                                adapter?.selected.toString(),
                                message?.member?.name,
                                ChannelUtils.displayName(message?.member)
                            )
                            ChannelUtils.showToast(requireActivity(), "User reported successfully")
                            dismiss()
                        }
                    }
                }
            }
            is ReportResultState.Error -> {
                binding.loader.visibility = View.GONE
                // This local shadows the message field. Only a non-empty API message shows a toast
                // and closes the sheet. Otherwise the loader is hidden and the sheet stays open
                // for another try.
                val message = reportViewState.apiError?.body?.message
                if (!message.isNullOrEmpty()) {
                    ChannelUtils.showToast(requireActivity(), message)
                    dismiss()
                }
            }
            is ReportResultState.Idle -> {

            }
        }
    }

    /**
     * Pairs the enabled state with a matching tint: colorPrimary when enabled, colorDisabled when
     * not.
     */
    fun setSubmitEnabled(isEnabled: Boolean) {
        binding.submitButton.isEnabled = isEnabled
        if (isEnabled) {
            binding.submitButton.backgroundTintList =
                ContextCompat.getColorStateList(requireActivity(), R.color.colorPrimary)
        } else {
            binding.submitButton.backgroundTintList =
                ContextCompat.getColorStateList(requireActivity(), R.color.colorDisabled)
        }
    }

    override fun getTheme(): Int {
        return R.style.CustomBottomSheetDialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // When the dialog shows, the peek height is set to the container's height, so the
        // collapsed sheet shows the whole container. The binding already exists by then because
        // onCreateView has run.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            bottomSheetDialog.let {
                val sheet = it.findViewById<FrameLayout>(MaterialR.id.design_bottom_sheet)
                BottomSheetBehavior.from(sheet!!).apply {
                    peekHeight = binding.container.height
                }
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Everything else in the fragment reads this lateinit binding, so any access before this
        // line throws.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_report_and_block, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.loader.visibility = View.VISIBLE
        channel = arguments?.getParcelable("CHANNEL")
        entity = arguments?.getParcelable("ENTITY")
        message = arguments?.getParcelable("MESSAGE")
        isReportMessage = arguments?.getBoolean("IS_REPORT_MESSAGE") ?: false
        isReportUser = arguments?.getBoolean("IS_REPORT_USER") ?: false
        // The reason type is "user" only when the sheet is a user report and not a message report.
        // Any other mix of flags asks for "message" reasons.
        viewModel.processEvent(
            ChannelEvent.LoadReasons(
                contentReportType = if (isReportUser && !isReportMessage) "user" else "message"
            )
        )

        if (isReportMessage) {
            binding.submitButton.text = "Report message"
            binding.titleText.text = "Report this message"
        } else if (isReportUser) {
            // Only the first word of the display name is kept; for example, a display name "A B"
            // gives "Report A". With no member it falls back to "member".
            val userName = message?.member?.let {
                ChannelUtils.displayName(it).split(" ")[0]
            } ?: "member"
            binding.titleText.text = "Report $userName"
            binding.submitButton.text = "Report $userName"
        }

        binding.submitButton.setOnClickListener {
            // An empty selection and a missing adapter both end here, and nothing is sent.
            if (adapter?.selected.isNullOrEmpty()) {
                ChannelUtils.showToast(requireActivity(), "Please select reasons")
            } else {
                // The loader stays until render receives Success or Error.
                binding.loader.visibility = View.VISIBLE
                if (isReportMessage) {
                    viewModel.processEvent(
                        ChannelEvent.ReportMessage(
                            entity?.externalId, channel?.id,
                            message?.messageId,
                            ReportMessageOrUser(adapter?.selected),
                        )
                    )
                } else if (isReportUser) {
                    // memberName is set only on user reports. A message report sends just the
                    // selected reasons plus the message id.
                    val reportRequest = ReportMessageOrUser(adapter?.selected)
                    reportRequest.memberName = message?.member?.name
                    viewModel.processEvent(
                        ChannelEvent.ReportUser(
                            entity?.externalId, channel?.id,
                            reportRequest
                        )
                    )
                }
            }
        }
    }
}
