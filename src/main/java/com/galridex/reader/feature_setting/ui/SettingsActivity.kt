/*
 * Builds the settings screen from a view binding: localized labels, legal-page links, navigation
 * to blocked users and password change, account deletion, and a language picker. onCreate inflates
 * the binding, then runs setDataAndClicks, setLanguageUI and setChangePasswordUI, and each reads
 * session flags from mSessionUtility to decide which rows are shown. Picking a new language stores
 * its code, applies the locale, and one second later restarts into HomeActivity in a fresh task
 * and ends the process. Two Compose state fields, showDialog and dialogText, back a domain-entry
 * dialog whose dismiss and submit lambdas also toggle composeView's visibility.
 */
package com.galridex.reader.feature_setting.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.DrawableRes
import app.IdRes
import app.LayoutRes
import app.StringRes
import app.databinding.SettingsBinding
import app.leaderboard.ui.showDomainDialog
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.activities.BlockedUsersActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.ApiUrls
import com.galridex.reader.utility.LoaderUtility
import com.galridex.reader.utility.LocaleUtils
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.enableEdgeToEdge
import dialogs.AccountDeleteDialog
import dialogs.DeleteTagDialog
import network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsActivity : BaseActivity() {
    lateinit var binding: SettingsBinding
    /**
     * These native-language names are both the spinner labels and the keys that the selection
     * listener matches to map a pick back to a language code.
     */
    val English: String = "English"
    val Korean: String = "한국인"
    val French: String = "français"
    val German: String = "Deutsche"
    val Hindi: String = "हिंदी"
    val Kannada: String = "ಕನ್ನಡ"
    val Polish: String = "Polskie"
    val Portuguese: String = "português"
    val Spanish: String = "Español"
    val Tamil: String = "தமிழ்"
    /**
     * Compose snapshot state, so assigning these recomposes the domain dialog; showDialog starts
     * true.
     */
    private var showDialog by mutableStateOf(true)
    private var dialogText by mutableStateOf("")

    private fun showDialog() {
        showDialog = true
        binding.composeView.visibility = View.VISIBLE
    }

    /**
     * The DisposeOnDetachedFromWindowOrReleasedFromPool strategy disposes the composition when
     * composeView leaves the window; the dialog is drawn only while showDialog is true and edits
     * flow back through setValue into dialogText.
     */
    private fun openCustomDialogForDomainChange() {
        binding.composeView.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
            showDialog()
            // Replaces the activity's content with the domain dialog
            this@SettingsActivity.setContent {
                if (showDialog) {
                    showDomainDialog(
                        visible = showDialog,
                        onDismiss = dismissDialog,
                        value = dialogText,
                        setValue = { newValue -> dialogText = newValue },
                        ApiUrls.getEndpointUrl("BASE_URL"),
                        onSubmit = submitDialog
                    )
                }
            }
        }

    }

    /**
     * Both this and submitDialog clear showDialog, which stops the setContent block from drawing
     * the dialog, and hide composeView.
     */
    val dismissDialog: () -> Unit = {
        showDialog = false
        binding.composeView.visibility = View.GONE
    }
    /**
     * The org name is the text before the first dot, so "a.b.c" gives "a"; input with no dot is
     * stored whole as the org name.
     */
    val submitDialog: (String) -> Unit = {
        mSessionUtility.setDomainName(it)
        mSessionUtility.setOrgName(it.substringBefore("."))
        showDialog = false
        binding.composeView.visibility = View.GONE
    }

    /**
     * Either SSO being enabled or the websiteV2 UI flag hides the change-password text and its
     * divider; otherwise they keep their layout visibility.
     */
    private fun setChangePasswordUI() {
        if (mSessionUtility.getBoolean(
                "ssoEnabled",
                false
            ) || mSessionUtility.getConfigBoolean(
                "UIConfig",
                "websiteV2",
                false
            )
        ) {
            binding.txtChangePassword.visibility = View.GONE
            binding.divider.dividerView.visibility = View.GONE
        }
    }

    private fun setDataAndClicks() {
        // set version and content Labels
        var versionFormatted =
            mApp.getFormattedLocalizedString(
                StringRes.version_label,
                "version_label",
                AppUtils.getAppVersion(this)
            )
        binding.txtVersion.text = versionFormatted

        AppUtils.setToolbarTitleWithIcon(
            this,
            ApplicationLevel.getInstance().getLocalizedString(
                StringRes.settings,
                "settings"
            ),
            DrawableRes.ic_settings_big_new
        )

        // set navigation content text and on click listener
        binding.txtBlockedAccounts.text = mApp.getLocalizedString(
            StringRes.blocked_accounts,
            "blocked_accounts"
        )

        binding.txtChangePassword.text = mApp.getLocalizedString(
            StringRes.changepassword,
            "changepassword"
        )

        binding.txtPrivacyPolicy.text = ApplicationLevel.getInstance().getLocalizedString(
            StringRes.privacypolicy,
            "privacypolicy"
        )

        binding.txtDeleteAccount.text = ApplicationLevel.getInstance().getLocalizedString(
            StringRes.delete_account_text,
            "delete_account_text"
        )

        binding.txtTermsAndConditions.text = ApplicationLevel.getInstance().getLocalizedString(
            StringRes.termsofuse,
            "termsofuse"
        )
        var fullUrl = SessionUtility.getInstance(this).getOrgDomainName()
        if (!fullUrl.startsWith("http")) {
            fullUrl = "https://${SessionUtility.getInstance(this).getOrgDomainName()}"
        }
        val termsUrl = "$fullUrl/termsofuse?mobile"
        val privacyUrl = "$fullUrl/privacypolicy?mobile"
        binding.txtTermsAndConditions.setOnClickListener {
            // A custom tab is used when the launcher is available; otherwise WebviewActivity opens
            // the same URL, with the title taken from the platform string resource.
            val customTabLauncher = AppUtils.getCustomTabLauncher(this)

            if (customTabLauncher != null) {
                customTabLauncher.launchUrl(this, Uri.parse(termsUrl))
            } else {
                val intent = Intent(this, WebviewActivity::class.java)
                intent.putExtra("TITLE", getString(StringRes.termsofuse))
                intent.putExtra("URL", termsUrl)
                startActivity(intent)
            }
        }

        binding.txtPrivacyPolicy.setOnClickListener {
            val customTabLauncher = AppUtils.getCustomTabLauncher(this)

            if (customTabLauncher != null) {
                customTabLauncher.launchUrl(this, Uri.parse(privacyUrl))
            } else {
                val intent = Intent(this, WebviewActivity::class.java)
                intent.putExtra("TITLE", getString(StringRes.privacypolicy))
                intent.putExtra("URL", privacyUrl)
                startActivity(intent)
            }
        }

        // go to blocked users click listener
        binding.txtBlockedAccounts.setOnClickListener {
            val intet = Intent(this, BlockedUsersActivity::class.java)
            startActivity(intet)
        }

        // change password click listener
        binding.txtChangePassword.setOnClickListener {
            val i = Intent(this, PasswordChangeActivity::class.java)
            startActivity(i)
        }

        // delete account click listener
        binding.txtDeleteAccount.setOnClickListener {
            // SSO users get AccountDeleteDialog right away; other users get DeleteTagDialog.
            if (ApplicationLevel.getInstance().sessionUtility.isSsoUser()) {
                AccountDeleteDialog().show(supportFragmentManager, "account_delete")
            } else {
                DeleteTagDialog().show(supportFragmentManager, "delete_tag")
            }
        }
        // The isDeleteAccountAllowed flag shows or hides the llChangePpassword container, the
        // delete-account text and its divider together.
        if (mSessionUtility.isDeleteAccountAllowed){
            binding.llChangePpassword.visibility = View.VISIBLE
            binding.txtDeleteAccount.visibility = View.VISIBLE
            binding.deleteDivider.dividerView.visibility = View.VISIBLE
        }else{
            binding.llChangePpassword.visibility = View.GONE
            binding.txtDeleteAccount.visibility = View.GONE
            binding.deleteDivider.dividerView.visibility = View.GONE
        }
    }

    private fun setLanguageUI() {

        // The picker appears only when multi-language support is on (default true) and the user
        // may choose a language (default false); otherwise the else branch runs.
        if (mSessionUtility.getBoolean(
                "multilanguageSupport",
                true
            ) && mSessionUtility.getBoolean(
                "canChooseLang",
                false
            )
        ) {
            // Position 0 is a localized hint and positions 1 to 10 are the languages in this
            // order, which the index chosen below must match.
            val langArray = ArrayList<String>()
            langArray.add(ApplicationLevel.getInstance().getLocalizedString(StringRes.change_language_label, "change_language_label"))
            langArray.add(English)
            langArray.add(Korean)
            langArray.add(French)
            langArray.add(German)
            langArray.add(Hindi)
            langArray.add(Kannada)
            langArray.add(Polish)
            langArray.add(Portuguese)
            langArray.add(Spanish)
            langArray.add(Tamil)
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
                this,
                LayoutRes.item_language,
                IdRes.autoCompleteItem,
                langArray
            )
            binding.languageSpinner.adapter = adapter
            // currentLang records the language now in effect, so the listener can tell a real
            // change from a reselection.
            var currentLang = English
            val langCode = LocaleUtils.getLanguage(this)
            // Maps the active locale code to its spinner position and name, e.g. "pl" gives Polish
            // at position 7; any code not listed falls back to English at position 1.
            val index = when (langCode) {
                "ko" -> {
                    currentLang = Korean
                    2
                }

                "fr" -> {
                    currentLang = French
                    3
                }

                "de" -> {
                    currentLang = German
                    4
                }

                "hi" -> {
                    currentLang = Hindi
                    5
                }

                "kn" -> {
                    currentLang = Kannada
                    6
                }

                "pl" -> {
                    currentLang = Polish
                    7
                }

                "pt" -> {
                    currentLang = Portuguese
                    8
                }

                "es" -> {
                    currentLang = Spanish
                    9
                }

                "ta" -> {
                    currentLang = Tamil
                    10
                }

                else -> {
                    currentLang = English
                    1
                }
            }

            binding.languageSpinner.setSelection(index)
            binding.rlLanguage.visibility = View.VISIBLE

            // The listener is attached after setSelection, and any selection callback for the
            // already-current entry is dropped by the currentLang comparison below, so opening the
            // screen does not restart the app.
            binding.languageSpinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    // checking first position because first position for hint
                    if (position > 0) {
                        val langValue: String = langArray[position]
                        // The comparison ignores case; only a pick that differs from currentLang
                        // triggers the locale switch and restart.
                        if (!langValue.equals(currentLang, ignoreCase = true)) {
                            currentLang = langValue
                            // Reverses the mapping above by matching the shown name, e.g.
                            // "Español" gives "es"; English and any unmatched name give "en".
                            val language = when (langValue) {
                                Korean -> "ko"
                                French -> "fr"
                                German -> "de"
                                Hindi -> "hi"
                                Kannada -> "kn"
                                Polish -> "pl"
                                Portuguese -> "pt"
                                Spanish -> "es"
                                Tamil -> "ta"
                                else -> {
                                    "en"
                                }
                            }
                            // The code is saved in the session and applied with LocaleUtils before
                            // the restart, so the new process starts with the chosen language.
                            mSessionUtility.setLanguageCode(language)
                            LocaleUtils.setLocale(this@SettingsActivity, language)
                            // After a one-second delay on the main thread, HomeActivity starts
                            // with NEW_TASK and CLEAR_TASK so the old back stack is dropped, then
                            // this activity finishes and the process exits.
                            Handler(Looper.getMainLooper()).postDelayed({
                                val intent = Intent(this@SettingsActivity, HomeActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                                finish()
                                Runtime.getRuntime().exit(0)
                            }, 1000)


                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // empty body
                }
            }
        } else {
            // When the picker is not allowed, an empty language code is stored and the language
            // row is hidden.
            mSessionUtility.setLanguageCode("")
            binding.rlLanguage.visibility = View.GONE
        }
    }

    /**
     * Sends a delete request for the current userId on Retrofit's background queue; the callbacks
     * run afterwards, so the loader stays up until one of them fires.
     */
    fun deleteAccountClick() {
        // The loader shown here is hidden in onResponse or onFailure.
        LoaderUtility.show(this)
        val apiInterface = RetrofitClient
            .retrofit
            .create(ApiInterface::class.java)
        apiInterface.deleteUserAccount(ApplicationLevel.getInstance().userId).enqueue(object :
            Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                // Any HTTP reply lands here, and it opens AccountDeleteDialog; a network or
                // parsing failure goes to onFailure, which shows a localized error toast instead.
                AccountDeleteDialog().show(supportFragmentManager, "account_delete")
                LoaderUtility.hide()
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                LoaderUtility.hide()
                Toast.makeText(
                    this@SettingsActivity,
                    mApp.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before the setup calls below, since all of them read this
        // lateinit field.
        binding = SettingsBinding.inflate(layoutInflater)
        enableEdgeToEdge(binding.rootLayout, false)
        setContentView(binding.root)
        // setChangePasswordUI runs last, so its SSO or websiteV2 check can hide the
        // change-password text after setDataAndClicks has set the container's visibility.
        setDataAndClicks()
        setLanguageUI()
        setChangePasswordUI()
    }
}
