/*
 * Lets a signed-in user change their password. Three text fields are checked as the user types and
 * checked again when Save is pressed, then an old/new password map is passed to the view model.
 * onCreate builds the view, sets the localized labels, then wires the listeners and starts
 * observing the view model, in that order. The save handler copies the trimmed field texts into
 * the three string fields and runs the validators in turn. It then checks that the two new entries
 * match and that the current entry equals the session's stored value, and only then calls the view
 * model. On success the observer writes newPasswordString into the session, so that field must
 * still hold the submitted value.
 */
package com.galridex.reader.feature_setting.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.feature_setting.ui.viewmodel.ChangePasswordState
import com.galridex.reader.feature_setting.ui.viewmodel.PasswordChangeViewModel
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.enableEdgeToEdge
import dagger.hilt.android.AndroidEntryPoint
import app.databinding.ChangePasswordBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import resources.IdRes
import resources.StringRes

@AndroidEntryPoint
class PasswordChangeActivity : Hilt_PasswordChangeActivity() {

    private lateinit var binding: ChangePasswordBinding
    private val passwordChangeViewModel: PasswordChangeViewModel by viewModels()

    /**
     * Filled only by onSaveClicked. newPasswordString is read later by the observer's Success
     * branch, after the request has finished.
     */
    private var currentPasswordString: String = ""
    private var newPasswordString: String = ""
    private var confirmNewPasswordString: String = ""
    lateinit var mApp: ApplicationLevel
    lateinit var session: SessionUtility

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mApp = ApplicationLevel.getInstance()
        // The window is marked secure, which blocks screenshots, only if a sync is already running
        // when the screen is created. The flag is never cleared here.
        if (mApp.isSyncInProgress()) {
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        binding = ChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        enableEdgeToEdge(binding.rootLayout, false)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = mApp.getLocalizedString(StringRes.changepassword, "changepassword")
        }

        // Must come before setupListeners, because every validator calls
        // session.isStrongPasswordRequired().
        session = SessionUtility.getInstance(this@PasswordChangeActivity)
        setupUiTexts()
        setupListeners()
        observeViewModel()
    }

    /**
     * Every label and hint comes from getLocalizedString with a key and a fallback name. The
     * current, new and confirm labels also serve as the hints.
     */
    private fun setupUiTexts() {
        binding.txtTitle.text = mApp.getLocalizedString(StringRes.changepassword, "changepassword")
        binding.txtCurrentPassword.text =
            mApp.getLocalizedString(StringRes.current_password, "current_password")
        binding.txtNewPassword.text = mApp.getLocalizedString(StringRes.newpassword, "newpassword")
        binding.repeatNewPassword.text =
            mApp.getLocalizedString(StringRes.confirmpassword, "confirmpassword")

        binding.currentPassword.hint =
            mApp.getLocalizedString(StringRes.current_password, "current_password")
        binding.newPassword.hint = mApp.getLocalizedString(StringRes.newpassword, "newpassword")
        binding.confirmNewPassword.hint =
            mApp.getLocalizedString(StringRes.confirmpassword, "confirmpassword")
        binding.savePasswordButton.text =
            mApp.getLocalizedString(StringRes.save_changes, "save_changes")
    }

    private fun setupListeners() {
        // Each field gets its own coroutine in lifecycleScope, so the flow and its watcher end
        // when the activity is destroyed. The text must be still for 300 ms, is trimmed, and
        // repeats are dropped, so adding a trailing space to "abc" does not revalidate. The
        // validator reads the view again rather than the emitted value, and it is collected in
        // lifecycleScope, whose dispatcher is the main thread, where views may be touched.
        lifecycleScope.launch {
            binding.currentPassword.textChanges(IdRes.current_password)
                .debounce(300)
                .map { it.second.trim() }
                .distinctUntilChanged()
                .flowOn(Dispatchers.Default)
                .collectLatest { validateCurrentPassword() }
        }

        lifecycleScope.launch {
            binding.newPassword.textChanges(IdRes.new_password)
                .debounce(300)
                .map { it.second.trim() }
                .distinctUntilChanged()
                .flowOn(Dispatchers.Default)
                .collectLatest { validateNewPassword() }
        }

        lifecycleScope.launch {
            binding.confirmNewPassword.textChanges(IdRes.confirm_new_password)
                .debounce(300)
                .map { it.second.trim() }
                .distinctUntilChanged()
                .flowOn(Dispatchers.Default)
                .collectLatest { validateConfirmNewPassword() }
        }

        // These filters keep whitespace from being typed into the new and confirm fields. The
        // current-password field has no filter, so only trimming removes spaces at its ends.
        binding.newPassword.filters = arrayOf(AppUtils.getDisableWhiteSpaceInputFilter())
        binding.confirmNewPassword.filters = arrayOf(AppUtils.getDisableWhiteSpaceInputFilter())

        binding.savePasswordButton.setOnClickListener { onSaveClicked() }
        binding.imgClose.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    // Emits the field's current text, paired with the given view id, on every edit.
    private fun EditText.textChanges(viewId: Int): Flow<Pair<Int, String>> = callbackFlow {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // trySend does not suspend, which is required inside this synchronous callback. The
            // view id travels with the text, but the collectors keep only the text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                trySend(viewId to s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        addTextChangedListener(watcher)
        // Keeps the flow open until its collector is cancelled, then detaches the watcher so the
        // view stops sending.
        awaitClose { removeTextChangedListener(watcher) }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Every state updates the progress bar, and only Loading shows it. Success stores the
            // password, shows the server message or a localized fallback, and closes the screen.
            // Error shows a toast and leaves the screen open for another try.
            passwordChangeViewModel.changePasswordState.collect { state ->
                if (state is ChangePasswordState.Loading) showProgress() else hideProgress()
                if (state is ChangePasswordState.Success) {
                    // The current-password check compares with the session's copy.
                    session.setPassword(newPasswordString)
                    Toast.makeText(this@PasswordChangeActivity, state.response.message ?: mApp.getLocalizedString(StringRes.success, "success"), Toast.LENGTH_SHORT).show()
                    finish()
                } else if (state is ChangePasswordState.Error) {
                    Toast.makeText(this@PasswordChangeActivity, state.error.message ?: mApp.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun hideProgress() {
        binding.progressBar.visibility = View.GONE
    }

    fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Checks only that the field is not blank. On failure it shows the error, focuses the field
     * and returns false; otherwise it hides the error. Whether the password is correct is checked
     * in onSaveClicked.
     */
    fun validateCurrentPassword(): Boolean {
        if (binding.currentPassword.text.toString().trim().isEmpty()) {
            binding.txtCurrentPasswordError.visibility = View.VISIBLE
            binding.txtCurrentPasswordError.text =
                mApp.getLocalizedString(StringRes.validate_current_password, "validate_current_password")
            requestFocus(binding.currentPassword)
            return false
        } else {
            binding.txtCurrentPasswordError.visibility = View.GONE
        }
        return true
    }

    /**
     * Checks run in this order: empty, strength (only when the session requires it), then length
     * under 6. The first failure sets the message. For example, "abc" with the strength rule off
     * fails on length, while "abcdef" passes. With the rule on, a strength failure is reported
     * before a length failure.
     */
    fun validateNewPassword(): Boolean {
        val password = binding.newPassword.text.toString().trim()

        if (password.isEmpty()) {
            binding.txtNewPasswordError.visibility = View.VISIBLE
            binding.txtNewPasswordError.text =
                mApp.getLocalizedString(StringRes.validate_new_password, "validate_new_password")
            requestFocus(binding.newPassword)
            return false

        } else if (session.isStrongPasswordRequired() && !AppUtils.isValidPassword(password)) {
            binding.txtNewPasswordError.visibility = View.VISIBLE
            binding.txtNewPasswordError.text =
                mApp.getLocalizedString(StringRes.error_password_character, "error_password_character")
            requestFocus(binding.newPassword)
            return false

        } else if (password.length < 6) {
            binding.txtNewPasswordError.visibility = View.VISIBLE
            binding.txtNewPasswordError.text =
                mApp.getLocalizedString(StringRes.error_password_length, "error_password_length")
            requestFocus(binding.newPassword)

            return false

        } else {
            binding.txtNewPasswordError.visibility = View.GONE
        }

        return true
    }

    /**
     * Applies the same three checks as validateNewPassword to the confirm field. Whether it
     * matches the new password is checked only in onSaveClicked.
     */
    fun validateConfirmNewPassword(): Boolean {
        val confirmPassword = binding.confirmNewPassword.text.toString().trim()

        if (confirmPassword.isEmpty()) {
            binding.txtRepeatNewPasswordError.visibility = View.VISIBLE
            binding.txtRepeatNewPasswordError.text =
                mApp.getLocalizedString(StringRes.validate_confirm_new_password, "validate_confirm_new_password")
            requestFocus(binding.confirmNewPassword)
            return false

        } else if (session.isStrongPasswordRequired() && !AppUtils.isValidPassword(confirmPassword)) {
            binding.txtRepeatNewPasswordError.visibility = View.VISIBLE
            binding.txtRepeatNewPasswordError.text =
                mApp.getLocalizedString(StringRes.error_password_character, "error_password_character")
            requestFocus(binding.confirmNewPassword)
            return false

        } else if (confirmPassword.length < 6) {
            binding.txtRepeatNewPasswordError.visibility = View.VISIBLE
            binding.txtRepeatNewPasswordError.text =
                mApp.getLocalizedString(StringRes.error_password_length, "error_password_length")
            requestFocus(binding.confirmNewPassword)
            return false

        } else {
            binding.txtRepeatNewPasswordError.visibility = View.GONE
        }

        return true
    }

    /**
     * Each validator call returns at the first failure, so a click that fails early leaves the
     * later fields' error views as they were.
     */
    private fun onSaveClicked() {
        currentPasswordString = binding.currentPassword.text.toString().trim()
        newPasswordString = binding.newPassword.text.toString().trim()
        confirmNewPasswordString = binding.confirmNewPassword.text.toString().trim()

        if (!validateCurrentPassword()) return
        if (!validateNewPassword()) return
        if (!validateConfirmNewPassword()) return

        // Both entries can pass every validator and still differ, e.g. "secret1" and "secret2",
        // and they stop here. The mismatch message reuses the confirm field's error view.
        if (newPasswordString != confirmNewPasswordString) {
            binding.txtRepeatNewPasswordError.visibility = View.VISIBLE
            binding.txtRepeatNewPasswordError.text =
                mApp.getLocalizedString(StringRes.password_mismatch_alert, "password_mismatch_alert")
            requestFocus(binding.confirmNewPassword)
            return
        }

        // The entry is compared with the session's stored "password" value. If that value is
        // missing, it can never equal the non-empty trimmed entry, so the wrong-password error is
        // shown.
        val currentPassword = session.userDetails.get("password")
        if (currentPassword != currentPasswordString) {
            binding.txtCurrentPasswordError.visibility = View.VISIBLE
            binding.txtCurrentPasswordError.text =
                mApp.getLocalizedString(StringRes.wrong_password, "wrong_password")
            requestFocus(binding.currentPassword)
            return
        }

        // Both values are the trimmed snapshots. The result comes back only through
        // changePasswordState, not as a return value.
        val params = mapOf<String, String>(
            "oldPassword" to currentPasswordString,
            "newPassword" to newPasswordString
        )

        passwordChangeViewModel.changePassword(mApp.userId, params)
    }

    /**
     * The keyboard mode is set to always visible only when the view actually took focus, so the
     * keyboard opens on the field that failed.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /**
     * The up arrow goes through the back dispatcher, just like the close image, so both leave the
     * screen the same way. Other items fall through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
