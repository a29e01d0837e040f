/*
 * Bottom sheet asking for marketing consent. newInstance stores the user id and name as arguments,
 * and the getters read them back on each access. As soon as the view is built, the session records
 * that the sheet was shown, so closing it without confirming still counts as shown. The checkbox
 * is labelled with the stored email. On confirm, the checkbox state goes to analytics and, through
 * a fire-and-forget profile update, to the server before the sheet closes.
 */
package app.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.databinding.MarketingConsentDialogBinding
import com.galridex.reader.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.retrofit.ApiInterface
import network.RetrofitClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MarketingConsentDialog : BottomSheetDialogFragment() {

    companion object {
        /** The ids go in the arguments, so a rebuilt sheet still has them. */
        fun newInstance(consentUserId: String, consentUserName: String): MarketingConsentDialog {
            val args = Bundle()
            args.putString("consentUserId", consentUserId)
            args.putString("consentUserName", consentUserName)
            val fragment = MarketingConsentDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Null when the fragment was created without newInstance, and passed to analytics as it is.
     */
    private val consentUserId get() = arguments?.getString("consentUserId")
    private val consentUserName get() = arguments?.getString("consentUserName")
    lateinit var binding: MarketingConsentDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is the normal dialog style, and setStyle has to run in onCreate, before the
        // dialog is created, to take effect.
        setStyle(0, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_marketing_consent,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sessionUtility = SessionUtility.getInstance(requireActivity())
        sessionUtility.setMarketingConsentShown(true)

        binding.btnContinue.setOnClickListener { onConfirmClick(it) }
        bindTexts(sessionUtility)
    }

    private fun bindTexts(sessionUtility: SessionUtility) {
        val appLevel = ApplicationLevel.getInstance()
        binding.tvTitle.text = appLevel.getLocalizedString(
            R.string.never_miss_an_update,
            "never_miss_an_update"
        )
        // The checkbox label is the user's stored email, not a localized string.
        binding.cbConsent.text = sessionUtility.getEmail()
        binding.btnContinue.text = appLevel.getLocalizedString(
            R.string.continue_label,
            "continue_label"
        )
    }

    /**
     * The checkbox is read before dismiss(), while the view still exists, and tracking and the
     * update both use the same checked state.
     */
    private fun onConfirmClick(view: View?) {
        AnalyticsTracker.trackMarketingConsent(
            consentUserId,
            consentUserName,
            binding.cbConsent.isChecked
        )
        updateMarketingConsent()
        dismiss()
    }

    private fun updateMarketingConsent() {
        val apiService = RetrofitClient.retrofit.create(ApiInterface::class.java)
        val json = JSONObject()
        // The body is a one-key JSON string, for example {"provideMarketingConsent":false} when
        // the box is left unticked.
        json.put("provideMarketingConsent", binding.cbConsent.isChecked)
        // The user id comes from ApplicationLevel, not from the consentUserId argument.
        val call = apiService.updateProfileWithoutMVI(
            ApplicationLevel.getInstance().userId,
            json.toString()
        )
        // The result of the profile update is ignored
        call.enqueue(object : Callback<Any> {
            // A failure is neither retried nor reported.
            override fun onFailure(call: Call<Any>, t: Throwable) {}
            override fun onResponse(call: Call<Any>, response: Response<Any>) {}
        })
    }
}
