/*
 * Builds the sheet from three values that newInstance writes straight into fields. The title is
 * chosen by isExpired, the message includes itemName, and the peek height is set to the content
 * height when the dialog shows. Back only dismisses. Close dismisses and then opens the course web
 * intent with webUrl, or shows a localized toast when webUrl is null or empty.
 */
package com.galridex.reader.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.AppUtils
import app.databinding.AbstractCourseExpiredBinding
import app.resources.MaterialIdRes
import resources.StringRes
import resources.StyleRes

/** Bottom sheet telling the user that the validity of a course or package has expired. */

class ValidityExpiredBottomSheetFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         *  Creates the sheet; the values are kept in fields, the arguments bundle stays empty.
         * */
        @JvmStatic
        fun newInstance(
            isExpired: Boolean,
            itemName: String,
            webUrlId: String
        ): ValidityExpiredBottomSheetFragment {
            val fragment = ValidityExpiredBottomSheetFragment()
            val args = Bundle()
            fragment.isExpired = isExpired
            fragment.itemName = itemName
            fragment.webUrl = webUrlId
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var binding: AbstractCourseExpiredBinding

    /**
     * Obtained when the fragment is constructed and used only for the toast text.
     */
    private var applicationLevel: ApplicationLevel = ApplicationLevel.getInstance()

    /**
     * These defaults stay in effect when newInstance has not set the fields: the course title, an
     * empty item name, and the toast in place of the web page.
     */
    private var isExpired: Boolean = false

    private var itemName = ""

    private var webUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Runs when the dialog is shown, after onCreateView has assigned binding, so binding can
        // be read here.
        dialog.setOnShowListener { dialog ->
            // Peek the sheet at the full height of the content
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<View>(MaterialIdRes.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            val layoutHeight: Int = binding.relativeLayout.height
            // With the peek height equal to the layout height, the collapsed sheet shows the whole
            // content; for example, a 480 px layout peeks 480 px.
            behavior.peekHeight = layoutHeight
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AbstractCourseExpiredBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When isExpired is true the package title is used, otherwise the course title; in both
        // cases the message inserts itemName into validity_expired_msg.
        val title: String =
            if (isExpired) resources.getString(StringRes.package_validity_expired)
            else resources.getString(StringRes.course_validity_expired_title)
        binding.titleText.text = title
        binding.messageText.text = resources.getString(StringRes.validity_expired_msg, itemName)

        binding.backButton.setOnClickListener {
            dismiss()
        }
        binding.closeButton.setOnClickListener {
            dismiss()
            // The URL is passed on as the COURSE_WEB_URL extra of the intent that AppUtils builds.
            if (!webUrl.isNullOrEmpty()) {
                val webIntent = AppUtils.getCourseWebIntent(requireActivity())
                webIntent.putExtra("COURSE_WEB_URL", webUrl)
                startActivity(webIntent)
            } else {
                Toast.makeText(
                    activity,
                    applicationLevel.getLocalizedString(
                        StringRes.somethingwentwrong,
                        "somethingwentwrong"
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
