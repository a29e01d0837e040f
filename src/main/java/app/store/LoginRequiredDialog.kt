/*
 * Bottom sheet asking the user to log in. onViewCreated fills the title and both buttons with
 * localized text and the body with the "MESSAGE" argument. Either button dismisses the sheet, but
 * only the continue button then opens LoginActivity, forwarding the caller's source, sourceId,
 * COURSE_WEB_URL and GO_TO_TAB arguments unchanged.
 */
package app.store

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.databinding.LoginRequiredDialogBinding
import com.galridex.reader.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.onboarding.activities.LoginActivity

class LoginRequiredDialog : BottomSheetDialogFragment() {
    lateinit var binding: LoginRequiredDialogBinding
    private val applicationLevel = ApplicationLevel.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_login_required,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvTitle.text = applicationLevel.getLocalizedString(
            R.string.login_for_full_access,
            "login_for_full_access"
        )
        binding.btnContinue.text = applicationLevel.getLocalizedString(
            R.string.continue_btn,
            "continue_btn"
        )
        binding.btnLoginLater.text = applicationLevel.getLocalizedString(
            R.string.i_ll_login_later,
            "i_ll_login_later"
        )

        binding.btnContinue.setOnClickListener { onLoginClick(it) }
        binding.btnLoginLater.setOnClickListener { onLaterClick(it) }

        // With no arguments or no "MESSAGE" key this is null, and the message view shows no text.
        binding.tvMessage.text = arguments?.getString("MESSAGE")
    }

    private fun onLoginClick(view: View?) {
        dismiss()
        val intent = Intent(activity, LoginActivity::class.java)
        // Passed as the string "false", not a boolean, so the receiver has to read it as a string
        // extra.
        intent.putExtra("IS_CART_READY", "false")
        // Each forwarded value is null when the dialog was built without that argument, and the
        // extra is still put, holding null.
        intent.putExtra("source", arguments?.getString("source"))
        intent.putExtra("sourceId", arguments?.getString("sourceId"))
        intent.putExtra("COURSE_WEB_URL", arguments?.getString("COURSE_WEB_URL"))
        intent.putExtra("GO_TO_TAB", arguments?.getString("GO_TO_TAB"))
        requireActivity().startActivity(intent)
    }

    private fun onLaterClick(view: View?) {
        dismiss()
    }
}
