package app.store

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import app.resources.MaterialIdRes
import app.resources.StringRes
import app.resources.StyleRes
import app.databinding.RegistrationSheetBinding

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.SessionUtility

/**
 * A bottom sheet fragment that displays a message and buttons for registration.
 */
class RegistrationSheet : BottomSheetDialogFragment() {

    interface Listener {
        fun onAccept()

        fun onCancel()

        fun onOpenLink(url: String, title: String)
    }

    private var liveSessionId: String? = null
    private var isFromPaymentPage = false
    private lateinit var binding: RegistrationSheetBinding
    private var listener: Listener? = null
    private lateinit var app: ApplicationLevel

    /**
     * Sets the peek height of the bottom sheet to the height of the content layout.
     * This is called after the dialog is shown to ensure the correct height is applied.
     *
     * @param dialogInterface The DialogInterface of the shown dialog.
     */
    private fun applyPeekHeight(dialogInterface: DialogInterface) {
        // The cast holds only because BottomSheetDialogFragment creates a BottomSheetDialog. The
        // `!!` throws if that dialog has no view with the Material bottom-sheet container id.
        val dialog = dialogInterface as BottomSheetDialog
        val sheet = dialog.findViewById<FrameLayout>(MaterialIdRes.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(sheet)
        // This runs from the show listener, after layout, so the height is measured rather than 0.
        // The peek height then equals the whole content, so the sheet opens showing all of it.
        behavior.peekHeight = binding.contentLayout.height
    }

    /**
     * Called when the user clicks the "Accept" button.
     * It notifies the listener and dismisses the bottom sheet.
     *
     * @param view The view that was clicked (accept button).
     */
    private fun onAcceptClick(view: View) {
        // Without a listener the click still dismisses the sheet; the listener is told before the
        // dismiss.
        if (listener != null) {
            listener!!.onAccept()
        }
        // Allowing state loss avoids an IllegalStateException when the click arrives after the
        // host's state has been saved.
        dismissAllowingStateLoss()
    }

    /**
     * Called when the user clicks the "Cancel" button.
     * It notifies the listener and dismisses the bottom sheet.
     *
     * @param view The view that was clicked (cancel button).
     */
    private fun onCancelClick(view: View) {
        if (listener != null) {
            listener!!.onCancel()
        }
        dismissAllowingStateLoss()
    }

    /**
     * Sets up the terms and privacy policy text with clickable links.
     * Clicking a link passes its URL and title to the listener.
     */
    private fun setupTermsText() {
        val utility = SessionUtility.getInstance(getActivity())
        var baseUrl = utility.getOrgDomainName()!!
        if (!baseUrl.startsWith("http")) baseUrl = "https://" + utility.getOrgDomainName()

        val termsUrl = baseUrl + "/termsofuse?mobile"
        val privacyUrl = baseUrl + "/privacypolicy?mobile"

        val fullText = SpannableString(getString(StringRes.by_continuing_you_agree_to_our_terms_of_service_and_privacy_policy))

        val termsClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (listener != null) {
                    listener!!.onOpenLink(
                        termsUrl,
                        getString(StringRes.termsofuse)
                    )
                }
            }
        }

        val privacyClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (listener != null) {
                    listener!!.onOpenLink(
                        privacyUrl,
                        getString(StringRes.privacypolicy)
                    )
                }
            }
        }

        // Apply Terms link
        val termsTitle = getString(StringRes.termsofuse)
        val termsFound = fullText.indexOf(termsTitle, ignoreCase = true)
        val termsStart = if (termsFound >= 0) termsFound else 32
        val termsEnd = if (termsFound >= 0) termsFound + termsTitle.length else 48
        if (termsEnd <= fullText.length) {
            fullText.setSpan(termsClick, termsStart, termsEnd, 0)
            fullText.setSpan(ForegroundColorSpan(Color.BLUE), termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            fullText.setSpan(UnderlineSpan(), termsStart, termsEnd, 0)
        }

        // Apply Privacy link
        val privacyTitle = getString(StringRes.privacypolicy)
        val privacyFound = fullText.indexOf(privacyTitle, ignoreCase = true)
        val privacyStart = if (privacyFound >= 0) privacyFound else 53
        val privacyEnd = if (privacyFound >= 0) privacyFound + privacyTitle.length else 67
        if (privacyEnd <= fullText.length) {
            fullText.setSpan(privacyClick, privacyStart, privacyEnd, 0)
            fullText.setSpan(ForegroundColorSpan(Color.BLUE), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            fullText.setSpan(UnderlineSpan(), privacyStart, privacyEnd, 0)
        }

        // ClickableSpan.onClick fires only when the TextView has LinkMovementMethod.
        binding.termsText.setMovementMethod(LinkMovementMethod.getInstance())
        binding.termsText.setText(fullText, TextView.BufferType.SPANNABLE)
        binding.termsText.setSelected(true)
    }

    /**
     * Sets the listener for the sheet's events; a null listener is ignored.
     *
     * @param listener The listener to set.
     */
    fun setListener(listener: Listener?) {
        // A null argument is ignored, so once set the listener cannot be cleared here. The field
        // is not saved, so after the fragment is recreated it stays null until set again.
        if (listener != null) {
            this.listener = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Keys must match those written in newInstance. A missing flag leaves isFromPaymentPage
        // false.
        if (args != null) {
            liveSessionId = args.getString("live_session_id")
            isFromPaymentPage = args.getBoolean("is_from_payment_page")
        }

        // The style must be set in onCreate, before onCreateDialog builds the dialog, or it has no
        // effect.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, StyleRes.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        // Peek height needs the laid-out content height, which is only known once the dialog is
        // shown.
        d.setOnShowListener(DialogInterface.OnShowListener { dialogInterface: DialogInterface -> this.applyPeekHeight(dialogInterface) })
        return d
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container; the dialog fragment adds the root view itself.
        binding = RegistrationSheetBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        app = ApplicationLevel.getInstance()
        // The payment-page path shows the new-email message and notice. Every other path hides the
        // notice and shows the webinar text.
        if (isFromPaymentPage) {
            binding.messageText.setText(
                app.getLocalizedString(
                    StringRes.you_have_chosen_a_new_email_address,
                    "you_have_chosen_a_new_email_address"
                )
            )
            binding.newEmailNotice.setVisibility(View.VISIBLE)
        } else {
            binding.newEmailNotice.setVisibility(View.GONE)
            binding.messageText.setText(
                app.getLocalizedString(
                    StringRes.register_for_webinar,
                    "register_for_webinar"
                )
            )
        }
        setupTermsText()
        binding.acceptButton.setOnClickListener { v: View -> this.onAcceptClick(v) }
        binding.cancelButton.setOnClickListener { v: View -> this.onCancelClick(v) }
    }

    companion object {
        /**
         * Creates a new instance of RegistrationSheet with the supplied liveSessionId
         * and payment-page flag.
         *
         * @param liveSessionId The ID for the live session.
         * @param isFromPaymentPage Whether the user is coming from the payment page.
         * @return A new instance of RegistrationSheet.
         */
        fun newInstance(
            liveSessionId: String,
            isFromPaymentPage: Boolean
        ): RegistrationSheet {
            val f = RegistrationSheet()
            val b = Bundle()
            // Keys here are read back in onCreate; renaming one side drops the value.
            b.putString("live_session_id", liveSessionId)
            b.putBoolean("is_from_payment_page", isFromPaymentPage)
            f.setArguments(b)
            return f
        }
    }
}
