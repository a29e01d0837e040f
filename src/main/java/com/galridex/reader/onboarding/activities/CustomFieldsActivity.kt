package com.galridex.reader.onboarding.activities

import com.galridex.reader.R.layout as LayoutRes
import com.galridex.reader.R.string as StringRes
import com.galridex.reader.R.style as StyleRes
import android.content.SharedPreferences
import databinding.ItemFieldPhoneBinding
import databinding.ProfileTextFieldBinding
import javax.inject.Inject
import kotlinx.coroutines.cancelChildren
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.LinearLayoutCompat
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageView
import com.canhub.cropper.CropImageOptions
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.mvi.LoginModel
import com.galridex.reader.onboarding.mvi.models.OrgModel
import com.galridex.reader.onboarding.mvi.models.UserModel
import com.galridex.reader.onboarding.mvi.models.UserProfileField
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.ApiUrls
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.AuthApiHelper
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.CourseStorage
import com.galridex.reader.utility.ImagePickerHelper
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.SignUpRequestBuilder
import com.galridex.reader.utility.enableEdgeToEdge
import com.galridex.reader.utility.setSafeOnClickListener
import customfields.CustomFieldsIntent
import customfields.CustomFieldsViewModel
import customfields.CustomFieldsViewState
import customfields.LoginState
import customfields.RequestState
import customfields.UpdateProfileState
import customfields.UserState
import app.databinding.BaseBinding
import app.databinding.DateFieldBinding
import app.databinding.ItemFieldRadioGroupBinding
import app.databinding.ItemFieldUploadBinding
import databinding.ItemFieldListBinding
import databinding.PhoneFieldBinding
import databinding.TextFieldBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import api.ApiClient
import api.ApiResponse
import org.json.JSONObject

class CustomFieldsActivity : BaseMviActivity<CustomFieldsViewState, CustomFieldsIntent, CustomFieldsViewModel>(),
    kotlinx.coroutines.CoroutineScope, IpInfoRepository.IpInfoCallback {

    private lateinit var binding: BaseBinding

    private var isFirst = false
    private var isSkipped = false
    private var orgModel: OrgModel? = null
    private var uploadFieldKey: String? = null
    private var isSignUp = false
    private var isPostPayment = false
    private var isNewUserSignup = false
    private var isPartOfCourses = false
    private var cartReadyFlag: String? = null
    private var bookEntityFlag: Boolean = false
    private var goToTab: String? = null
    private var courseWebUrl: String? = null
    private var profileImageView: AppCompatImageView? = null
    private var isSocialLogin = false
    private var phoneEditText: AppCompatEditText? = null
    private var countryCodePicker: CountryCodePicker? = null
    private var isLoggedInFlow: Boolean = false
    private var isEmailLogin: Boolean = false
    private var signUpFieldRequired: Boolean = false
    private var skipSessionCheck: Boolean = false
    private var triggerRegistration: Boolean = false
    private var completeSignupFlow: Boolean = false
    private var passwordFromOrderDetail: String = ""
    private var userJson = JSONObject()
    private var sourceKey = "custom_fields"
    private var fullPhoneNumber: String = ""

    override val viewModel: CustomFieldsViewModel by viewModels()

    private fun setupClickListeners() {
        binding.ibBack.setSafeOnClickListener { handleBackClick(it) }
        binding.btnSubmit.setSafeOnClickListener { handleSubmitClick(it) }
        binding.txtSkip.setSafeOnClickListener { handleSkipClick(it) }
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    private fun handleSubmitClick(view: View) {
        if (isLoggedInFlow) {
            validateRequiredFields()
        } else {
            submitForm()
        }
    }

    /**
     * Skipping drops phone and phoneVerified, so a number that was never verified is not
     * submitted. A sign-up still registers with the remaining data; otherwise the screen just
     * closes.
     */
    private fun handleSkipClick(view: View) {
        if (isLoggedInFlow) {
            isSkipped = true
            AnalyticsTracker.track(AnalyticsTracker.EventNames.skip, sourceKey)
            saveAndSubmit()
        } else {
            isSkipped = true
            AnalyticsTracker.track(AnalyticsTracker.EventNames.skip, sourceKey)
            // Both removals run before the Register payload is built, so the payload never carries
            // these keys.
            if (userJson.has("phone")) {
                userJson.remove("phone")
            }
            if (userJson.has("phoneVerified")) {
                userJson.remove("phoneVerified")
            }
            // If sign up then hit register api
            if (intent.getBooleanExtra("IS_SIGN_UP", false)){
                viewModel.processIntent(CustomFieldsIntent.Register(SignUpRequestBuilder.build(userJson, intent).toString()))
            }else finish()
        }
    }

    /**
     * Companion fields are shared by every instance and last for the whole process.
     */
    companion object {
        private const val TAG = "CustomFieldsActivity"

        var selectedIndex = 0

        public var gField: UserProfileField? = null

        var status: Boolean = false

        /**
         * Every watcher writes into the one JSON object from UserJsonSingleton, whichever activity
         * is passed.
         */
        fun getUserJson(activity: CustomFieldsActivity): JSONObject {

            return UserJsonSingleton.getUserJson()

        }
    }

    /**
     * The national part of a passed or stored number goes into the edit text. The CCP extra is
     * applied first so that the prefix stripped is the passed country's, e.g. "+919812345678" with
     * "+91" selected becomes "9812345678".
     */
    private fun prefillPhoneNumber() {
        if (!intent.getStringExtra("PHONE_NUMBER").isNullOrEmpty()) {
            phoneEditText?.setText(intent.getStringExtra("PHONE_NUMBER"))
            intent.getStringExtra("CCP")?.let {
                countryCodePicker?.setDefaultCountryUsingNameCodeAndApply(
                    it
                )
            }

            var phoneNumber = intent.getStringExtra("PHONE_NUMBER")

            val countryCode = countryCodePicker?.selectedCountryCodeWithPlus

            if (countryCode != null) {
                if (phoneNumber!!.startsWith(countryCode)) {
                    phoneNumber = phoneNumber.replace(countryCode, "")
                }
            }
            phoneEditText?.setText(phoneNumber)
        }

        // Outside India the logged-in flow shows the phone field, so it is filled from the stored
        // profile. In India the field is never added.
        if (isLoggedInFlow && mSessionUtility.countryCode != "IN") {
            var phoneNumber = mSessionUtility.getUserField("phone")
            val countryCode = countryCodePicker?.selectedCountryCodeWithPlus

            if (countryCode != null) {
                if (phoneNumber!!.startsWith(countryCode)) {
                    phoneNumber = phoneNumber.replace(countryCode, "")
                }
            }
            phoneEditText?.setText(phoneNumber)
        }

    }

    private fun populateFormFields() {
        // With referral enabled after social login, an org with its own fields shows "one last
        // thing". An org without them shows only the referral prompt and switches the analytics
        // source key.
        if (isSocialLogin && mSessionUtility.isReferralEnabled()) {
            if (!orgModel?.setting.isNullOrEmpty()) {
                binding.txtTitle.text = mApp.getLocalizedString(StringRes.one_last_thing, "one_last_thing")
            } else {
                sourceKey = "only_referral_code"
                binding.txtSubtitle.visibility = View.GONE
                binding.txtTitle.text = mApp.getLocalizedString(StringRes.got_referral_code, "got_referral_code")
            }
            addReferralCodeField()
        }

        // The index counts only fields that survived the filter, so the first rendered field gets
        // the smaller top spacing.
        orgModel?.setting?.filter { isFieldRequiredForUser(it) }?.forEachIndexed { index, input ->
            addSpacer(input, index)
            when (input.type) {
                "number", "text" -> {
                    // For India the phone number is not asked again in the logged-in flow
                    if (isLoggedInFlow) {
                        if (mSessionUtility.countryCode == "IN") {
                            if (!input.key.equals("phone", true)) {
                                addTextField(input)
                            }
                        } else if (input.key.equals("phone", true)) {
                            addPhoneField(input)
                        } else {
                            addTextField(input)
                        }
                    } else if (input.key.equals("phone", true)) {
                        addPhoneField(input)
                    } else {
                        addTextField(input)
                    }
                }
                "date" -> addDateField(input)
                "file" -> addImageField(input)
                "list" -> addListField(input)
                "radio" -> addRadioField(input)
            }
        }

        // The picker exists only if a phone field was added. In the logged-in flow it is locked to
        // the session country.
        if (isLoggedInFlow) {
            configureCountryPicker()
        }
    }

    private fun readIntentExtras() {
        //INTENT DATA
        isLoggedInFlow = mSessionUtility.isLoggedIn()
        isLoggedInFlow = isLoggedInFlow && !skipSessionCheck
        cartReadyFlag = intent.getStringExtra("IS_CART_READY")
        completeSignupFlow = intent.getBooleanExtra("COMPLETE_SIGNUP_FLOW", false)
        triggerRegistration = intent.getBooleanExtra("trigger_registration", false)
        signUpFieldRequired = intent.getBooleanExtra("SIGN_UP_FIELD_REQUIRED", false)
        if (intent.hasExtra("BOOK_ENTITY_FLAG"))
            bookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)

        if (intent.hasExtra("COURSE_WEB_URL"))
            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")

        if (intent.hasExtra("GO_TO_TAB"))
            goToTab = intent.getStringExtra("GO_TO_TAB")

        isEmailLogin = intent.getBooleanExtra("IS_EMAIL_LOGIN", false)

        isPostPayment = intent.getBooleanExtra("IS_POST_PAYMENT", false)
        isNewUserSignup = intent.getBooleanExtra("IS_NEW_USER_SIGNUP", false)
        passwordFromOrderDetail =
            intent.getStringExtra("PASSWORD_FROM_ORDER_DETAIL") ?: ""

        isPartOfCourses = intent.getBooleanExtra("IS_PART_OF_COURSES", false)
        isSocialLogin = intent.getBooleanExtra("IS_SOCIAL_LOGIN", false)
        isSignUp = intent.getBooleanExtra("IS_SIGN_UP", false)
        intent.getStringExtra("USER_OBJ")?.let {
            userJson = JSONObject(it)
        }
        // The org settings are parsed from the session JSON on every start. They drive both the
        // form and the validation.
        orgModel = Gson().fromJson(
                mSessionUtility.configObject.toString(),
                OrgModel::class.java
            )
        val data1 = orgModel?.setting

        // Skipping is not possible while required fields are shown
        if (isLoggedInFlow) {
            // Any active field that still has to be filled hides skip. The logged-in flow uses the
            // country rules, the other flow the user rules.
            val list = data1?.filter { isFieldRequiredForCountry(it) }?.filter { it.isActive == true }
            if (!list.isNullOrEmpty())
                binding.txtSkip.visibility = View.GONE
        } else {
            val data = data1?.filter { isFieldRequiredForUser(it) }?.filter { it.isActive == true }
            if(!data.isNullOrEmpty()){
                binding.txtSkip.visibility = View.GONE
            }
        }
    }

    /**
     * Returns ", A, B", with a separator before every missing label. Callers drop the first
     * character, so missing "City" and "Age" give " City, Age". An empty builder means nothing is
     * missing.
     */
    private fun buildMissingFieldsMessage(): StringBuilder {
        val emptyFields = StringBuilder()
        if (mSessionUtility.countryCode == "IN")
            orgModel?.setting?.filter { isFieldRequiredForCountry(it) }?.filter { it.isActive == true }
                ?.forEach {
                    // A field counts as filled only when its key exists and holds a non-empty
                    // string. Clearing a text field leaves "", which is reported as missing.
                    if (userJson.has(it.key) && userJson.optString(it.key)
                            .isNotEmpty()
                    ) {
                        return@forEach
                    }
                    // Indian numbers are not asked for here, so phone is never reported missing in
                    // India.
                    if (it.key != "phone") {
                        emptyFields.append(", ").append(it.label)
                    }
                }
        else
            orgModel?.setting?.filter { isFieldRequiredForCountry(it) }?.filter { it.isActive == true }
                ?.forEach {
                    if (userJson.has(it.key) && userJson.getString(it.key)
                            .isNotEmpty()
                    ) {
                        return@forEach
                    }
                    emptyFields.append(", ").append(it.label)
                }
        return emptyFields
    }

    /**
     * This is the logged-in path. The country rules decide what is missing, and a complete form
     * goes straight to saveAndSubmit without phone verification.
     */
    private fun validateRequiredFields() {
        val emptyFields = buildMissingFieldsMessage()

        if (emptyFields.isNotEmpty()) {
            val message =
                StringBuilder(mApp.getLocalizedFormattedString(StringRes.please_enter_s, "please_enter_s", emptyFields.substring(1)))

            CommonUtility.showAlert(
                this,
                mApp.getLocalizedString(StringRes.error, "error"),
                message.toString()
            )
        } else {
            saveAndSubmit()
        }
    }

    /**
     * This is the logged-out path. Once every required field is present, the phone is verified
     * first if the org enables userMobileVerify, unless the user is part of courses. Otherwise the
     * profile is submitted as unverified.
     */
    private fun submitForm() {
        val emptyFields = StringBuilder()

        orgModel?.setting?.filter { isFieldRequiredForUser(it) }?.filter { it.isActive == true }
            ?.forEach {
                val inputObj = it
                if (userJson.has(inputObj.key) && userJson.getString(inputObj.key)
                        .isNotEmpty()
                ) {
                    return@forEach
                }
                emptyFields.append(", ").append(inputObj.label)
            }

        if (emptyFields.isNotEmpty()) {

            val message =
                StringBuilder(mApp.getLocalizedFormattedString(StringRes.please_enter_s, "please_enter_s", emptyFields.substring(1)))

            CommonUtility.showAlert(
                this,
                mApp.getLocalizedString(StringRes.error, "error"),
                message.toString()
            )
        } else {
            if (!isPartOfCourses && mSessionUtility.isFeatureEnabled("userMobileVerify")) {
                if (isSignUp) {
                    // isFirst stops the register success handler from tracking a second verify
                    // event for the same sign-up.
                    isFirst = true
                    AnalyticsTracker.track(AnalyticsTracker.EventNames.verify, sourceKey)
                }
                val intentX = Intent(this@CustomFieldsActivity, EmailPhoneLoginActivity::class.java)
                    .putExtra("IS_SOCIAL_LOGIN", isSocialLogin)
                    .putExtra("IS_SIGN_UP", isSignUp)
                    .putExtra("USER_OBJ", userJson.toString())
                    .putExtra("IS_FROM_CUSTOM_FIELDS", true)
                    .putExtra("IS_VERIFY_PHONE", true)
                    .putExtra("IS_NEW_USER_SIGNUP", isNewUserSignup)
                    .putExtra("PASSWORD_FROM_ORDER_DETAIL", passwordFromOrderDetail)
                    .putExtra("PHONE_NUMBER", phoneEditText?.text.toString())
                    .putExtra("CCP", countryCodePicker?.selectedCountryNameCode)

                signUpLauncher.launch(intentX)
            } else {
                // false is passed down as the phoneVerified value when the flow ends in
                // completeLogin.
                submitProfile(false)
            }
        }
    }


    /**
     * The phone is normalized before any branch, so every request carries the same format. The otp
     * and phoneOTPLoginUnverified keys are removed before a profile update so they are not sent as
     * profile fields.
     */
    private fun saveAndSubmit() {
        if (userJson.has("phone")) {
            val phone = userJson.getString("phone")
            val updatedPhone = normalizePhone(phone)
            userJson.put("phone", updatedPhone)
        }
        if (isPostPayment && signUpFieldRequired) {
            if (userJson.has("otp")) {
                userJson.remove("otp")
            }
            if (userJson.has("phoneOTPLoginUnverified")) {
                userJson.remove("phoneOTPLoginUnverified")
            }
            if (signUpFieldRequired) {
                userJson.put("completeSignup", true)
            }
            viewModel.processIntent(
                CustomFieldsIntent.UpdateProfile(
                    mApp.userId,
                    userJson.toString()
                )
            )
        } else if (isSignUp) {
            // Outside India, sign-up is sent without phoneVerified.
            if (mSessionUtility.countryCode != "IN") {
                if (userJson.has("phoneVerified")) {
                    userJson.remove("phoneVerified")
                }
            }
            viewModel.processIntent(CustomFieldsIntent.SignUp(SignUpRequestBuilder.build(userJson, intent).toString()))
        } else {
            if (userJson.has("otp")) {
                userJson.remove("otp")
            }
            if (userJson.has("phoneOTPLoginUnverified")) {
                userJson.remove("phoneOTPLoginUnverified")
            }
            if (signUpFieldRequired) {
                userJson.put("completeSignup", true)
            }
            viewModel.processIntent(
                CustomFieldsIntent.UpdateProfile(
                    mApp.userId,
                    userJson.toString()
                )
            )
        }
    }

    /**
     * Dates are stored as yyyy-MM-dd. The asterisk follows isActive, not required. An existing
     * value is written back so the key survives.
     */
    private fun addDateField(input: UserProfileField) {
        val binding = DateFieldBinding.inflate(layoutInflater)
        binding.titleText.text = input.label?.let { if (input.isActive == true) "$it*" else it }
        this.binding.container.addView(binding.root)

        val existingValue = userJson.optString(input.key, "")

        if (existingValue.isNotEmpty()) {
            binding.dateText.setText(existingValue)
            userJson.put(input.key, existingValue)
        }

        // Each tap builds a new picker preset to today in UTC milliseconds. Only a positive click
        // writes the value.
        binding.dateText.setOnClickListener {
            val datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Select date")
                .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                .build()

            datePicker.show(supportFragmentManager, "tag")

            datePicker.addOnPositiveButtonClickListener {
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it))
                binding.dateText.setText(date)
                userJson.put(input.key, date)
            }
        }
    }

    /**
     * Number fields use a numeric keyboard. Every edit overwrites the field's key with the full
     * current text.
     */
    private fun addTextField(input: UserProfileField) {
        val textFieldBinding = TextFieldBinding.inflate(layoutInflater)

        textFieldBinding.inputLayout.hint =
            input.label?.let { if (input.isActive == true) "$it*" else it }

        if (input.type.equals("number")) {
            textFieldBinding.edt.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            textFieldBinding.edt.inputType = InputType.TYPE_CLASS_TEXT
        }

        val existingValue = userJson.optString(input.key, "")

        if (existingValue.isNotEmpty()) {
            textFieldBinding.edt.setText(existingValue)
            userJson.put(input.key, existingValue)
        }

        binding.container.addView(textFieldBinding.root)

        textFieldBinding.edt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                userJson.put(input.key, textFieldBinding.edt.text.toString())
            }
        })
    }

    /**
     * The first item is the label, used as a placeholder. items[0] is read unconditionally, so a
     * label or at least one value must exist.
     */
    private fun addListField(input: UserProfileField) {
        val listBinding = ItemFieldListBinding.inflate(layoutInflater)
        binding.container.addView(listBinding.root)

        val items = mutableListOf<String>()

        val title = input.label?.let { if (input.isActive == true) "$it*" else it }

        input.label?.let { items.add(title ?: it) }
        input.values?.let { items.addAll(it) }

        val adapter = ArrayAdapter(this, LayoutRes.item_field_list_item, items.toTypedArray())
        listBinding.autoCompleteText?.setAdapter(adapter)
        // filter = false keeps the dropdown closed. The watcher is attached afterwards, so neither
        // the placeholder nor the prefill triggers a write; the prefill is stored explicitly.
        listBinding.autoCompleteText.setText(items[0], false)

        val existingValue = userJson.optString(input.key, "")

        if (existingValue.isNotEmpty()) {
            listBinding.autoCompleteText.setText(existingValue, false)
            userJson.put(input.key, existingValue)
        }

        listBinding.autoCompleteText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                userJson.put(input.key, listBinding.autoCompleteText.text.toString())
            }
        })
    }

    /**
     * The field is stored as the country code plus the trimmed number. Changing only the picker
     * does not rewrite the stored value until the text is edited again.
     */
    private fun addPhoneField(input: UserProfileField) {
        val phoneBinding = PhoneFieldBinding.inflate(layoutInflater)
        binding.container.addView(phoneBinding.root)

        phoneBinding.txtTitle.text = input.label

        val phoneInput = phoneBinding.edtPhoneNumber
        phoneEditText = phoneInput
        countryCodePicker = phoneBinding.ccp

        phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                userJson.put(
                    input.key,
                    "${phoneBinding.ccp.selectedCountryCodeWithPlus}${s.toString().trim()}"
                )
            }
        })
        // Prefill runs after the watcher is attached, so a prefilled number is also written into
        // userJson with the picker's code, e.g. "+91" and "9812345678" give "+919812345678".
        prefillPhoneNumber()
    }

    /**
     * Each option becomes a radio button. An existing value is checked before the listener is
     * attached, so it is stored explicitly.
     */
    private fun addRadioField(input: UserProfileField) {
        val radioBinding = ItemFieldRadioGroupBinding.inflate(layoutInflater)

        val label = input.label?.let { if (input.isActive == true) "$it*" else it }

        radioBinding.titleText.text = label

        val existingValue = userJson.optString(input.key, "")

        input.values?.forEach { v ->
            val radioButton = layoutInflater.inflate(
                LayoutRes.item_field_radio_button, null
            ) as AppCompatRadioButton

            // RadioGroup keeps a single selection only among children with distinct ids.
            radioButton.id = View.generateViewId()

            radioButton.text = v
            radioBinding.radioGroup.addView(radioButton)

            if (!existingValue.isNullOrEmpty() && existingValue == radioButton.text.toString()) {
                radioButton.isChecked = true
                userJson.put(input.key, existingValue)
            }

            radioButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    userJson.put(input.key, radioButton.text.toString())
                }
            }
        }

        binding.container.addView(radioBinding.root)
    }

    /**
     * The referral field gets no view of its own here. It is inserted at index 0 of the org
     * settings so the field loop renders it first. required = true lets it pass the required
     * filter, and the same list later feeds submitForm's validation.
     */
    private fun addReferralCodeField() {
        val input = UserProfileField(
            key = "referralCode",
            label = getString(StringRes.referral_code_optional),
            type = "text",
            required = true
        )

        if (orgModel?.setting.isNullOrEmpty()) {
            // A missing or empty settings list is replaced so the referral field can still be
            // inserted. With a null orgModel nothing is added.
            orgModel?.setting = arrayListOf()
        }
        orgModel?.setting?.add(0, input)

    }

    /**
     * The first field gets 24dp when it is the referral field and 32dp otherwise. Every later
     * field gets 44dp.
     */
    private fun addSpacer(input: UserProfileField, inputIndex: Int) {

        val defaultSpacing = CommonUtility.dpToPx(44)

        val height =
            if (inputIndex == 0) {
                if (input.key.equals("referralCode")){
                    CommonUtility.dpToPx(24)
                }else{
                    CommonUtility.dpToPx(32)
                }
            } else {
                defaultSpacing
            }

        val space = View(this).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                height
            )
        }

        binding.container.addView(space)
    }

    /**
     * The launcher acts only when verification returns OK with IS_VERIFY_PHONE set. The phone is
     * rebuilt from the current views and the profile is submitted as verified.
     */
    private val signUpLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->

            if (
                result.resultCode != RESULT_OK ||
                result.data?.getBooleanExtra("IS_VERIFY_PHONE", false) != true
            ) return@registerForActivityResult

            userJson.put("phoneVerified", true)

            userJson.put(
                "phone",
                "${countryCodePicker?.selectedCountryCodeWithPlus}${phoneEditText?.text.toString().trim()}")

            fullPhoneNumber = "${countryCodePicker?.selectedCountryCodeWithPlus}${phoneEditText?.text.toString()}"

            submitProfile()
        }

    /**
     * An existing value is a path under profile/images. Auth parameters are appended with "&" when
     * it already has a "?v=" query and with "?" otherwise, for the image request only; the value
     * itself is written back so the key survives.
     */
    private fun addImageField(input: UserProfileField) {
        val imageBinding = ItemFieldUploadBinding.inflate(layoutInflater)

        imageBinding.txtTitleUpload.text = input.label?.let { if (input.isActive == true) "$it*" else it }

        binding.container.addView(imageBinding.root)

        val existingValue = userJson.optString(input.key, "")

        if (existingValue.isNotEmpty()) {
            val url =
                if (existingValue.contains("?v=")) "$existingValue&authToken=${mApp.authToken}&userId=${mApp.userId}&orgId=${mApp.orgId}&mobile=mobile"
                else "$existingValue?authToken=${mApp.authToken}&userId=${mApp.userId}&orgId=${mApp.orgId}&mobile=mobile"

            val imgUrl = "${ApiUrls.getEndpointUrl("BASE_URL")}profile/images/$url"

            ImagePickerHelper.loadImage(imageBinding.ivImage, imgUrl, 0)
            userJson.put(input.key, existingValue)
        }

        // The key and the image view are kept in fields because the crop result arrives later and
        // carries only the image.
        imageBinding.ivIcon.setOnClickListener {
            uploadFieldKey = input.key

            profileImageView = imageBinding.ivImage

            val items = arrayOf<CharSequence>("Camera", "Gallery")

            MaterialAlertDialogBuilder(this@CustomFieldsActivity, StyleRes.ThemeMaterialDialog)
                .setTitle("Select from")
                .setItems(items) { _, which ->
                    if (which == 0) {
                        ImagePickerHelper.startImageSource(
                            this@CustomFieldsActivity,
                            ImagePickerHelper.getCameraRequestCode()
                        )
                    } else {
                        ImagePickerHelper.startImageSource(
                            this@CustomFieldsActivity,
                            ImagePickerHelper.getGalleryRequestCode(),
                        )
                    }
                }
                .show()

        }
    }

    private val cropLauncher: ActivityResultLauncher<CropImageContractOptions> =
        registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {
                handleCroppedImage(result)
            } else {
                Log.d(TAG, "Crop Error: ${result.error}")
            }
        }

    /**
     * The flag passed in reaches completeLogin, where it becomes the phoneVerified value. A
     * failure whose message parses to errorCode 100 shows the email-exists toast. Any other
     * failure, or an unparsable message, is dropped after the loader is hidden.
     */
    private fun checkEmailExists(isSocialLogin: Boolean) {
        val email = userJson.getString("email")
        AuthApiHelper.registerUser(email, passwordFromOrderDetail,
            object : AuthApiHelper.RegisterCallback {
                override fun onFailure(error: ApiError?) {
                    binding.loader.progressView.visibility = View.GONE
                    try {
                        val existingObject = JSONObject(error?.message)
                        if (!error?.message.isNullOrEmpty() && existingObject.has("errorCode") && existingObject.getInt(
                                "errorCode"
                            ) == 100) {
                            CommonUtility.showLongToast(mApp.getLocalizedString(StringRes.email_id_exists_alert, "email_id_exists_alert"))
                        }

                    } catch (e: java.lang.Exception) {
                    }
                }

                override fun onSuccess(response: String) {
                    binding.loader.progressView.visibility = View.GONE

                    // An empty response ends here without logging in or clearing pending data.
                    if (response.isEmpty()) return

                    mSessionUtility.setPendingSignupData(null)
                    mSessionUtility.setPendingLoginData(null)

                    completeLogin(response, isSocialLogin)
                }
            })
    }

    /**
     * The email is stored with the session's email prefix and a "-", which the OTP login below
     * strips again. fb logins carry accessToken and userID; other groups carry id_token and
     * auth_code.
     */
    private fun saveSocialLoginData() {
        if (isSocialLogin) {

            mSessionUtility.setPasswordLogin(false)

            userJson.put("type", intent.getStringExtra("group"))

            userJson.put(
                "email",
                "${mSessionUtility.orgPrefix}-${intent.getStringExtra("EMAIL_ID")}"
            )

            userJson.put("fname", intent.getStringExtra("FNAME"))

            userJson.put("group", intent.getStringExtra("group"))

            if (intent.getStringExtra("group") == "fb") {
                userJson.put(
                    "accessToken",
                    intent.getStringExtra("accessToken")
                )
                userJson.put("userID", intent.getStringExtra("userID"))
            } else {
                userJson.put("id_token", intent.getStringExtra("id_token"))
                userJson.put("auth_code", intent.getStringExtra("auth_code"))
            }
        }
    }

    private fun configureCountryPicker() {
        countryCodePicker?.isClickable = false
        countryCodePicker?.setCountryForNameCode(mSessionUtility.countryCode)
    }

    /**
     * The image is decoded twice. The first pass reads only the bounds, and the second decodes
     * with a sample size capped at 8; if the helper returns 16, 8 is used, so a 4000-pixel side
     * decodes to 500. The upload runs only when a bitmap, a file name and a field key all exist.
     */
    private fun handleCroppedImage(result: CropImageView.CropResult) {
        val imageUri = result.uriContent ?: return

        val filePath = ImagePickerHelper.getRealPathFromUri(this@CustomFieldsActivity, imageUri)
        ImagePickerHelper.loadImage(profileImageView!!, filePath, 0)

        var multiPartImageFile: String? = null
        var uncompressedBitmap: Bitmap? = null

        if (filePath != null && filePath.isNotEmpty()) {
            // The multipart file name is the last path segment, e.g. "/a/b/crop.jpg" gives
            // "crop.jpg".
            multiPartImageFile = filePath.substring(filePath.lastIndexOf("/") + 1)

            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)

            val sampleSize = AppUtils.calculateInSampleSize(options, 120, 120)
            options.inSampleSize = if (sampleSize > 8) 8 else sampleSize
            options.inJustDecodeBounds = false
            uncompressedBitmap = BitmapFactory.decodeFile(filePath, options)
        }

        contentResolver.getType(ImagePickerHelper.getCapturedImageUri()!!)

        if (uncompressedBitmap != null && !multiPartImageFile.isNullOrEmpty()) {
            val key = uploadFieldKey
            if (!key.isNullOrEmpty()) {
                uploadFile(
                    uploadFieldKey!!,
                    multiPartImageFile,
                    "image/png",
                    AppUtils.bitmapToBytes(uncompressedBitmap, 100)
                )
            }
        }
    }

    /**
     * In the normal sign-up path a field is asked for when it is marked required. In checkout
     * contexts (part of courses, or post-payment without sign-up completion) it is asked for only
     * when forCheckout is set and the stored profile lacks the key or holds "". An unparsable
     * profile becomes an empty object, so every forCheckout field then counts as missing.
     */
    private fun isFieldRequiredForUser(input: UserProfileField): Boolean {
        val obj = try {
            JSONObject(mSessionUtility.profileJson)
        } catch (e: Exception) {
            JSONObject()
        }

        return if (!isPartOfCourses && (!isPostPayment || signUpFieldRequired || completeSignupFlow))
            input.required ?: false
        else {
            val req = input.forCheckout == true
            val objHas = obj.has(input.key)
            val isEmptyString = objHas && obj.get(input.key) == ""
            req && (!objHas || isEmptyString)
        }
    }

    /**
     * Same rules as isFieldRequiredForUser, keyed on isPartOfCourses only. In India phone is never
     * required, because it is not collected again there.
     */
    private fun isFieldRequiredForCountry(input: UserProfileField): Boolean {
        val obj = try {
            JSONObject(mSessionUtility.profileJson)
        } catch (e: Exception) {
            JSONObject()
        }

        val isIndia = mSessionUtility.countryCode == "IN"
        if (isIndia) {
            return if (isPartOfCourses) {
                val req = input.forCheckout == true
                val objHas = obj.has(input.key)
                val isEmptyString = objHas && obj.get(input.key) == ""
                if (input.key != "phone") (req && (!objHas || isEmptyString)) else false
            } else {
                if (input.key != "phone") (input.required ?: false) else false
            }
        } else {
            return if (isPartOfCourses) {
                val req = input.forCheckout == true
                val objHas = obj.has(input.key)
                val isEmptyString = objHas && obj.get(input.key) == ""
                req && (!objHas || isEmptyString)
            } else {
                input.required ?: false
            }
        }
    }

    /**
     * An active session uploads to the users endpoint and any other state to the myprofile
     * endpoint. Success requires status 200 and a fileName in the body. Any exception ends as
     * "false" and a toast.
     */
    fun uploadFile(key: String, filename: String, fileType: String, data: ByteArray) {
        object : AsyncTask<Void, Void, String>() {
            var url: String? = null

            override fun onPreExecute() {
                super.onPreExecute()
                binding.loader.progressView.visibility = View.VISIBLE
            }

            override fun doInBackground(vararg params: Void?): String {
                try {

                    val apiResponse: ApiResponse

                    if (mSessionUtility.isLoggedIn()) {
                        apiResponse = ApiClient.postMultipart(
                            "/users/$key/uploadField",
                            hashMapOf<String, String>(),
                            data, filename, fileType
                        )
                    } else {
                        apiResponse = ApiClient.postMultipart(
                            "/myprofile/upload/$key",
                            hashMapOf<String, String>(),
                            data, filename, fileType
                        )
                    }

                    return if (apiResponse.statusCode == 200) {
                        val fileResp = apiResponse.body

                        url = JSONObject(fileResp).getString("fileName")

                        "true"
                    } else {
                        "false"
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                return "false"
            }

            override fun onPostExecute(res: String) {
                super.onPostExecute(res)
                binding.loader.progressView.visibility = View.GONE

                if (res.equals("true", ignoreCase = true)) {
                    // The returned file name is stored under uploadFieldKey as it stands when the
                    // upload finishes.
                    userJson.put(uploadFieldKey, url)
                } else {
                    Toast.makeText(
                        this@CustomFieldsActivity,
                        mApp.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }.execute(null, null, null)
    }

    /**
     * Login proceeds whether or not IP info arrives; it is only added to userJson when available.
     * The order-detail password is preferred over the form's password.
     */
    private fun verifyIpAndSubmit() {
        AuthApiHelper.fetchIpInfo(object : AuthApiHelper.IpInfoCallback {
            override fun onFailure(error: ApiError?) {
                viewModel.processIntent(
                    CustomFieldsIntent.Login(
                        userJson.getString("email"),
                        passwordFromOrderDetail.ifEmpty { userJson.getString("password") })
                )
            }

            override fun onIpInfoReceived(ipInfoJson: JSONObject) {
                userJson.put("ipInfo", ipInfoJson)
                viewModel.processIntent(
                    CustomFieldsIntent.Login(
                        userJson.getString("email"),
                        passwordFromOrderDetail.ifEmpty { userJson.getString("password") })
                )
            }

        })
    }

    /**
     * Branch order decides the request. Sign-up always registers. A plain profile completion
     * proceeds only for new sign-ups, through checkEmailExists, and otherwise returns without a
     * request. Post-payment without sign-up completion logs in. Everything else updates the
     * profile.
     */
    private fun submitProfile(isVerified: Boolean = true) {
        if (isSignUp) {
            viewModel.processIntent(CustomFieldsIntent.Register(SignUpRequestBuilder.build(userJson, intent).toString()))
            return
        }
        if (!isPartOfCourses && !isPostPayment) {
            if (isNewUserSignup) {
                checkEmailExists(isVerified)
            }
            return
        }
        if (isPostPayment && !completeSignupFlow) {
            verifyIpAndSubmit()
            return
        }
        viewModel.processIntent(CustomFieldsIntent.UpdateProfile(mApp.userId, userJson.toString()))
    }

    /**
     * The session and storage are saved first. Then a profile update sends the phone, rebuilt from
     * the current views (none when the form has no phone field), together with phoneVerified and
     * the password.
     */
    private fun completeLogin(loginResponse: String, isVerified: Boolean) {
        binding.loader.progressView.visibility = View.GONE
        val loginRes = Gson().fromJson(loginResponse, LoginModel::class.java)

        if (loginRes != null) {
            mApp.setSessionAuthToken(loginRes.authToken)
            mApp.setUserId(loginRes.userId)
            mApp.setOrganisationId(loginRes.organisationId)
            mApp.setUserName(loginRes.userName)
            mApp.setUserType(loginRes.userType)

            val tempObj = JSONObject(loginResponse)

            if (tempObj.has("downloadedCourses")) {
                val jsonArray = tempObj.getJSONArray("downloadedCourses")
                mSessionUtility.saveDownloadedCourses(jsonArray.toString())
            }

            mSessionUtility.saveLoginDetails(
                loginRes.email,
                userJson.getString("password"),
                loginRes.sessionId,
                "",
                loginRes.userId,
                loginRes.organisationId
            )
            mSessionUtility.setEmail(loginRes.email)

            // SET STORAGE
            CoroutineScope(Dispatchers.Main).launch {
                AppUtils.initStorage(mSessionUtility.storageDirectory)
            }

            val MemEdit = JSONObject()
            MemEdit.put("phoneVerified", isVerified)

            val phoneNumber = phoneEditText?.let { "${countryCodePicker?.selectedCountryCodeWithPlus}${it.text}" }
            MemEdit.put("phone", phoneNumber?.trim())
            MemEdit.put("password", passwordFromOrderDetail.ifEmpty { userJson.getString("password") })

            viewModel.processIntent(
                CustomFieldsIntent.UpdateProfile(
                    mApp.userId,
                    MemEdit.toString()
                )
            )
        }
    }

    /**
     * Spaces and every "+" are removed, and a single leading "+" is restored, e.g. "+91 98123
     * 45678" becomes "+919812345678" and "91 98123" becomes "9198123".
     */
    fun normalizePhone(phone: String): String {
        val digits = phone.replace(" ", "").replace("+", "")
        return if (phone.startsWith("+")) "+$digits" else digits
    }

    /**
     * Only the camera and gallery request codes are handled here. Both go through the cropper with
     * the same output URI. Gallery crops the picked URI, camera crops the captured one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != ImagePickerHelper.getGalleryRequestCode() &&
            requestCode != ImagePickerHelper.getCameraRequestCode()
            ) return

        val uri: Uri = ImagePickerHelper.createTempImageUri()!!

        if (resultCode == RESULT_OK) {
            if (requestCode == ImagePickerHelper.getGalleryRequestCode()) {
                cropLauncher.launch(CropImageContractOptions(data?.data,
                    CropImageOptions(cropShape = CropImageView.CropShape.RECTANGLE, customOutputUri = uri)))
            } else {
                cropLauncher.launch(CropImageContractOptions(ImagePickerHelper.getCapturedImageUri(),
                    CropImageOptions(cropShape = CropImageView.CropShape.RECTANGLE, customOutputUri = uri)))
            }
        } else {
            Log.e("onActivityResult", "Activity result failed with resultCode: $resultCode")
        }
    }

    /**
     * In the logged-in flow finish is also called after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (isLoggedInFlow)
            finish()
    }

    /**
     * The order here matters. The binding must exist before readIntentExtras, because it may hide
     * the skip button. Social-login data is written into userJson first, but an active session
     * without signUpFieldRequired then replaces userJson with the stored profile, dropping those
     * social fields. The form is populated last, so every field prefills from the final userJson.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = BaseBinding.inflate(layoutInflater)

        enableEdgeToEdge(binding.rlMain, false)

        setContentView(binding.root)

        readIntentExtras()

        if (isLoggedInFlow)
            binding.ibBack.visibility = View.VISIBLE

        if (!isLoggedInFlow)
            saveSocialLoginData()

        if (mSessionUtility.isLoggedIn() && !signUpFieldRequired) {
            userJson = JSONObject(
                SessionUtility.getInstance(this).profileJson
            )
        }
        setupClickListeners()

        populateFormFields()

    }

    /**
     * Each sub-state is handled on every render, independently of the others.
     */
    override fun renderViewState(viewState: CustomFieldsViewState) {
        viewState.userState?.let {
            when (it) {
                is UserState.Success -> {
                    binding.loader.progressView.visibility = View.GONE
                    val model = Gson().fromJson(it.data, UserModel::class.java)

                    if (model != null) {
                        mSessionUtility.setLoggedIn(true)
                        mSessionUtility.setEmail(model.email)
                        mSessionUtility.setLoginToken(model.loginToken)
                        mSessionUtility.setUserProfile(it.data)

                        AnalyticsTracker.onUserLoggedIn()
                        // Live-session registration clears the task and returns before the home
                        // navigation. With an ORDER_ID it opens the bottom sheet; otherwise it
                        // asks the page to trigger registration.
                        if (isLoggedInFlow && triggerRegistration) {
                            val isAdd = intent.hasExtra("ORDER_ID")

                            val liveSessionIntent = Intent(this, LiveSessionsLandingPageActivity::class.java)
                            liveSessionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            liveSessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            liveSessionIntent.putExtra("ITEM_ID", intent.getStringExtra("sourceId"))
                            if (isAdd) {
                                liveSessionIntent.putExtra("show_bottom_sheet", true)
                                liveSessionIntent.putExtra("ORDER_ID", intent.getStringExtra("ORDER_ID"))
                            } else {
                                liveSessionIntent.putExtra("trigger_registration", true)
                            }
                            startActivity(liveSessionIntent)
                            finishAffinity()
                            return
                        }

                        // The tab comes from the GO_TO_TAB extra first, then the default landing
                        // tab, then STORE, then the home tab.
                        val mainIntent = Intent(this, HomeActivity::class.java)
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        mainIntent.putExtra("IS_FROM_LOGIN_REGISTER", true)

                        if (!goToTab.isNullOrEmpty()) {
                            mainIntent.putExtra("GO_TO_TAB", goToTab)
                        } else if (mSessionUtility.hasDefaultLandingTab()) {
                            mainIntent.putExtra(
                                "GO_TO_TAB",
                                AppUtils.getDefaultTab(this)
                            )
                        } else if (mSessionUtility.isStoreTabDefault()) {
                            mainIntent.putExtra("GO_TO_TAB", "STORE")
                        } else {
                            mainIntent.putExtra(
                                "GO_TO_TAB",
                                AppUtils.getDefaultTab(this)
                            )
                        }

                        mSessionUtility.setPendingSignupData(null)
                        mSessionUtility.setPendingLoginData(null)

                        // Execution continues after this finish(). Analytics, the storage checks
                        // and the second navigation below still run.
                        startActivity(mainIntent)
                        finish()

                        if (!isSocialLogin) {
                            if (isSignUp || isPostPayment) {
                                AnalyticsTracker.trackSignUp(
                                    "email",
                                    if(userJson.has("referralCode")) userJson.getString("referralCode") else null,
                                    if(userJson.has("provideMarketingConsent")) userJson.getBoolean("provideMarketingConsent") else false
                                )

                                AppUtils.onSignUpCompleted(this)
                            }
                        }

                        finish()

                        if (mApp.isAnalyticsEnabled()) {
                            Analytics.with(this).identify(
                                mApp.userId, Traits()
                                    .putEmail(mSessionUtility.email)
                                    .putName(mSessionUtility.getUserField("fname"))
                                    .putPhone(mSessionUtility.getUserField("phone"))
                                    .putCreatedAt(
                                        AppUtils.formatDate(
                                            System.currentTimeMillis(),
                                            "dd/MM/yyyy hh:mm aaa"
                                        )
                                    ), null
                            )

                            Analytics.with(this).track(
                                "user_sign_in", Properties()
                                    .putValue("userId", mApp.userId)
                                    .putValue(
                                        "createdAt",
                                        AppUtils.formatDate(
                                            System.currentTimeMillis(),
                                            "dd/MM/yyyy hh:mm aaa"
                                        )
                                    )
                                    .putValue(
                                        "deviceCategory",
                                        mSessionUtility.getString("device_category")
                                    )
                                    .putValue("deviceType", "Android")
                            )
                        }
                        val storedPath = mSessionUtility.getDownloadPath("")

                        // With no stored path, the default download folder is made hidden by
                        // turning "Download" into ".Download". The user's folder there, e.g.
                        // "/x/.Download/<userId>", is deleted, and the path is recorded and marked
                        // migrated only if the deletion succeeds.
                        if (storedPath.isEmpty()) {
                            var downloadPath = CourseStorage.getStorageRoot(this)!!

                            if (!downloadPath.contains(".Download")) {
                                downloadPath = downloadPath.replace("Download", ".Download")
                            }

                            val customPath =
                                "$downloadPath/${mApp.userId}"

                            val f = File(customPath)

                            if (f.exists()) {
                                if (AppUtils.deleteDirectory(f)) {
                                    mSessionUtility.saveCoursePath(downloadPath, "")
                                    mSessionUtility.markStorageMigrated()
                                }
                            }
                        } else {
                            // With a stored path, the per-user folder is deleted once it grows
                            // beyond the configured maximum.
                            val maxSize =
                                CourseStorage.getMaxStorageSize(mSessionUtility)
                            val storedpath =
                                mSessionUtility.getDownloadPath("")

                            val finalpath =
                                if (!storedpath.contains(mApp.userId)) "${
                                    mSessionUtility.getDownloadPath(
                                        ""
                                    )
                                }/${mApp.userId}" else storedpath

                            val f = File(finalpath)

                            if (f.exists()) {
                                if (AppUtils.getFolderSize(f) > maxSize) {
                                    AppUtils.deleteDirectory(f)
                                }
                            }
                        }

                        if (courseWebUrl != null) {
                            val webIntent = AppUtils.getCourseWebIntent(this)
                            webIntent.putExtra("COURSE_WEB_URL", courseWebUrl)
                            startActivity(webIntent)
                        } else if (cartReadyFlag == "true") {
                            val i = Intent(this, BillingDetailsActivity::class.java)
                            startActivity(i)
                            finish()
                        } else if (bookEntityFlag) {
                            finish()
                        } else {
                            val intent2 = Intent(this, HomeActivity::class.java)
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent2.putExtra("IS_FROM_LOGIN_REGISTER", true)
                            intent2.putExtra("REFERRAL_CODE", if(userJson.has("referralCode")) userJson.getString("referralCode") else null)
                            intent2.putExtra("COURSE_ID", intent.getStringExtra("COURSE_ID"))
                            intent2.putExtra("group", intent.getStringExtra("group"))
                            intent2.putExtra("IS_SIGN_UP", isSignUp)
                            intent2.putExtra("IS_SOCIAL_LOGIN", isSocialLogin)

                            if (!goToTab.isNullOrEmpty()) {
                                intent2.putExtra("GO_TO_TAB", goToTab)
                            } else if (mSessionUtility.hasDefaultLandingTab()) {
                                intent2.putExtra(
                                    "GO_TO_TAB",
                                    AppUtils.getDefaultTab(this)
                                )
                            } else if (mSessionUtility.isStoreTabDefault()) {
                                intent2.putExtra("GO_TO_TAB", "STORE")
                            } else {
                                intent2.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this))
                            }
                            // putExtras replaces keys already set, so for order details the
                            // incoming extras, including GO_TO_TAB, override the values above.
                            if (goToTab.equals("ORDER_DETAILS")) {
                                intent2.putExtras(intent.extras!!)
                            }

                            startActivity(intent2)
                            finish()
                        }
                    }
                }
                is UserState.Error -> {
                    binding.loader.progressView.visibility = View.GONE
                }
                is UserState.Loading -> {
                    binding.loader.progressView.visibility = View.VISIBLE
                }
            }
        }

        viewState.loginState?.let {
            when (it) {
                is LoginState.Success -> {
                    binding.loader.progressView.visibility = View.GONE
                    val model = Gson().fromJson(it.data, LoginModel::class.java)
                    if (model != null) {
                        mApp.setSessionAuthToken(model.authToken)
                        mApp.setUserId(model.userId)
                        mApp.setOrganisationId(model.organisationId)
                        mApp.setUserName(model.userName)
                        mApp.setUserType(model.userType)
                        val response = it.data
                        val responseJson = JSONObject(response)
                        if (responseJson.has("downloadedCourses")) {
                            mSessionUtility.saveDownloadedCourses(responseJson.getJSONArray("downloadedCourses").toString())
                        }
                        if (isSocialLogin) {
                            mSessionUtility.setLoginType(intent.getStringExtra("group"))
                            mSessionUtility.saveLoginDetails(
                                model.email,
                                intent.getStringExtra("group"),
                                model.sessionId,
                                "",
                                model.userId,
                                model.organisationId
                            )
                        } else {
                            mSessionUtility.saveLoginDetails(
                                model.email,
                                userJson.getString("password"),
                                model.sessionId,
                                "",
                                model.userId,
                                model.organisationId
                            )
                        }
                        mSessionUtility.setEmail(model.email)

                        // SET STORAGE
                        CoroutineScope(Dispatchers.Main).launch {
                            AppUtils.initStorage(mSessionUtility.storageDirectory)
                        }

                        // Post-payment sends the collected profile right after login. The user is
                        // fetched either way.
                        if (isPostPayment) {
                            viewModel.processIntent(CustomFieldsIntent.UpdateProfile(mApp.userId, userJson.toString()))
                        }
                        viewModel.processIntent(CustomFieldsIntent.FetchUser)
                    }
                }
                is LoginState.Loading -> {
                    binding.loader.progressView.visibility = View.VISIBLE
                }
                is LoginState.Error -> {
                    binding.loader.progressView.visibility = View.GONE
                    val message = it.error.message
                    CommonUtility.showToast(
                        if (!message.isNullOrEmpty()) it.error.message
                        else mApp.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong")
                    )
                }
            }
        }

        val updateState = viewState.updateProfileState
        if (updateState != null) {
            when (updateState) {
                is UpdateProfileState.Success -> {
                    mSessionUtility.setEmail(userJson.optString("email"))
                    // The profile JSON is saved locally except for new sign-ups and for
                    // post-payment in the logged-in flow.
                    if (!isNewUserSignup && (!isPostPayment || !isLoggedInFlow)) {
                        mSessionUtility.setUserProfile(userJson.toString())
                    }
                    // Post-payment and sign-up completion clear every pending flag and fetch the
                    // user. The loader stays visible until that fetch renders.
                    if (isPostPayment || signUpFieldRequired) {
                        mSessionUtility.setLoggedIn(true)
                        binding.loader.progressView.visibility = View.VISIBLE
                        mSessionUtility.setPendingSignupData(null)
                        mSessionUtility.setPendingLoginData(null)
                        mSessionUtility.setCompleteSignupPending(false)
                        mSessionUtility.setProfileUpdatePending(false)
                        val password = userJson.optString("password")
                        if (!password.isNullOrEmpty()) {
                            mSessionUtility.setPassword(userJson.optString("password"))
                        }
                        viewModel.processIntent(CustomFieldsIntent.FetchUser)
                        return
                    }
                    binding.loader.progressView.visibility = View.GONE
                    CommonUtility.showToast(mApp.getLocalizedString(StringRes.profile_updated_msg, "profile_updated_msg"))
                    CommonUtility.hideKeyboard(this)
                    finish()
                }
                is UpdateProfileState.Error -> {
                    Log.d(TAG, "renderViewState: ${updateState.error}")
                    binding.loader.progressView.visibility = View.GONE
                    CommonUtility.showErrorDialog(this, updateState.error?.message)
                }
            }
        }

        viewState.registerState?.let {
            when (it) {
                is RequestState.Success -> {
                    val response = it.data
                    if (!response.isNullOrEmpty()) {
                        // The verify event is tracked here only when neither the verification step
                        // nor a skip has already accounted for it.
                        if (isSignUp && !isFirst && !isSkipped) {
                            AnalyticsTracker.track(AnalyticsTracker.EventNames.verify, sourceKey)
                        }
                        if (isSocialLogin) {
                            viewModel.processIntent(
                                CustomFieldsIntent.SocialLogin(
                                    intent.getStringExtra("group"),
                                    intent.getStringExtra("userID"),
                                    intent.getStringExtra("accessToken"),
                                    intent.getStringExtra("id_token"),
                                    intent.getStringExtra("auth_code")
                                )
                            )
                        } else {
                            viewModel.processIntent(
                                CustomFieldsIntent.Login(
                                    userJson.getString("email"),
                                    userJson.getString("password")
                                )
                            )
                        }
                    }
                }
                is RequestState.Loading -> {
                    binding.loader.progressView.visibility = View.VISIBLE
                }
                is RequestState.Error -> {
                    binding.loader.progressView.visibility = View.GONE
                    val code = it.error.code
                    // 409 means the mobile number is already taken, which gets its own dialog
                    // instead of the server message.
                    if (code != null && code == 409) {
                        CommonUtility.showErrorDialog(
                            this,
                            mApp.getLocalizedString(StringRes.mobile_number_exist_use_different, "mobile_number_exist_use_different")
                        )
                        return
                    }
                    val message = it.error.message
                    CommonUtility.showToast(
                        if (!message.isNullOrEmpty()) it.error.message
                        else mApp.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong")
                    )
                }
            }
        }

        viewState.signUpState?.let {
            when (it) {
                is RequestState.Error -> {
                    binding.loader.progressView.visibility = View.GONE
                    val message = it.error.message
                    CommonUtility.showToast(
                        if (!message.isNullOrEmpty()) it.error.message
                        else mApp.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong")
                    )
                }
                is RequestState.Loading -> {
                    binding.loader.progressView.visibility = View.VISIBLE
                }
                is RequestState.Success -> {
                    // Social sign-up always logs in through the google provider, using the token
                    // fields from userJson.
                    if (isSocialLogin) {
                        val idToken = userJson.getString("googleIdToken").toString()
                        val authCode = userJson.getString("authCode").toString()
                        viewModel.processIntent(CustomFieldsIntent.ProviderLogin("google", null, null, idToken, authCode))
                    } else if (isEmailLogin) {
                        val email = userJson.optString("email", "").toString()
                        val password = userJson.optString("password", "").toString()
                        viewModel.processIntent(CustomFieldsIntent.PasswordLogin(email, password))
                    } else {
                        // This removes the email prefix that saveSocialLoginData added, so OTP
                        // login uses the bare address.
                        val email = userJson.getString("email").toString()
                            .replace("${mSessionUtility.orgPrefix}-", "")
                        val phone = userJson.optString("phone")
                        viewModel.processIntent(CustomFieldsIntent.OtpLogin("otp", phone, email))
                    }
                }
            }
        }

        viewState.otpLoginState?.let {
            when (it) {
                is LoginState.Error -> {
                    binding.loader.progressView.visibility = View.GONE
                    val code = it.error.code
                    // A 403 with code 100 suggests signing in with another method
                    if (code == 403 && it.error.body?.errorCode == 100) {
                        // Only emailOtp and google suggestions reopen login. All original extras
                        // are passed on, and this screen closes.
                        if (it.error.body?.type.equals("emailOtp") || it.error.body?.type.equals("google")) {
                            val loginIntent = Intent(this, LoginActivity::class.java)
                            loginIntent.putExtras(intent.extras ?: Bundle())
                            loginIntent.putExtra("is_suggest_login", true)
                            loginIntent.putExtra("suggest_type", it.error.body?.type)
                            startActivity(loginIntent)
                            CommonUtility.showLongToast(it.error.body?.message)
                            finish()
                        } else {
                            CommonUtility.showErrorDialog(this, it.error?.message)
                        }
                    } else {
                        CommonUtility.showErrorDialog(this, it.error?.message)
                    }
                }
                LoginState.Loading -> {
                    binding.loader.progressView.visibility = View.VISIBLE
                }
                is LoginState.Success -> {
                    val model = Gson().fromJson(it.data, LoginModel::class.java)
                    if (model != null) {
                        mApp.setSessionAuthToken(model.authToken)
                        mApp.setUserId(model.userId)
                        mApp.setOrganisationId(model.organisationId)
                        mApp.setUserName(model.userName)
                        mApp.setUserType(model.userType)
                        AnalyticsTracker.onUserLoggedIn()
                        if (isSocialLogin) {
                            mSessionUtility.setLoginType("google")
                            mSessionUtility.saveLoginDetails(
                                model.email,
                                "google",
                                model.sessionId,
                                "",
                                model.userId,
                                model.organisationId
                            )
                            mSessionUtility.setEmail(model.email)
                            val responseJson = JSONObject(it.data)
                            if (responseJson.has("downloadedCourses")) {
                                mSessionUtility.saveDownloadedCourses(responseJson.getJSONArray("downloadedCourses").toString())
                            }
                        } else {
                            // OTP logins are stored through the social details with the type
                            // "otp".
                            mSessionUtility.saveLoginDetails(
                                model.email,
                                "otp",
                                model.sessionId,
                                "",
                                model.userId,
                                model.organisationId
                            )
                        }

                        // SET STORAGE
                        CoroutineScope(Dispatchers.Main).launch {
                            AppUtils.initStorage(mSessionUtility.storageDirectory)
                        }
                        viewModel.processIntent(CustomFieldsIntent.FetchLoggedInUser)
                    }
                }
            }
        }

        viewState.passwordLoginState?.let {
            when (it) {
                is LoginState.Success -> {
                    binding.loader.progressView.visibility = View.GONE
                    val model = Gson().fromJson(it.data, LoginModel::class.java)
                    if (model != null) {
                        mApp.setSessionAuthToken(model.authToken)
                        mApp.setUserId(model.userId)
                        mApp.setOrganisationId(model.organisationId)
                        mApp.setUserName(model.userName)
                        mApp.setUserType(model.userType)
                        AnalyticsTracker.onUserLoggedIn()
                        mSessionUtility.setEmail(model.email)
                        mSessionUtility.saveLoginDetails(
                            model.email,
                            userJson.optString("password"),
                            model.sessionId,
                            "",
                            model.userId,
                            model.organisationId
                        )

                        // SET STORAGE
                        CoroutineScope(Dispatchers.Main).launch {
                            AppUtils.initStorage(mSessionUtility.storageDirectory)
                        }
                        viewModel.processIntent(CustomFieldsIntent.FetchLoggedInUser)
                    }
                }
                is LoginState.Loading -> {
                    binding.loader.progressView.visibility = View.VISIBLE
                }
                is LoginState.Error -> {
                    binding.loader.progressView.visibility = View.GONE
                    val code = it.error.code
                    // A 403 with code 100 suggests signing in with another method
                    if (code == 403 && it.error.body?.errorCode == 100) {
                        if (it.error.body?.type.equals("emailOtp") || it.error.body?.type.equals("google")) {
                            val loginIntent = Intent(this, LoginActivity::class.java)
                            loginIntent.putExtras(intent.extras ?: Bundle())
                            loginIntent.putExtra("is_suggest_login", true)
                            loginIntent.putExtra("suggest_type", it.error.body?.type)
                            startActivity(loginIntent)
                            CommonUtility.showLongToast(it.error.body?.message)
                            finish()
                        } else {
                            CommonUtility.showErrorDialog(this, it.error?.message)
                        }
                    } else {
                        CommonUtility.showErrorDialog(this, it.error?.message)
                    }
                }
            }
        }

        viewState.loggedInUserState?.let {
            when (it) {
                is UserState.Success -> {
                    binding.loader.progressView.visibility = View.GONE
                    val model = Gson().fromJson(it.data, UserModel::class.java)
                    if (model != null) {
                        mSessionUtility.setLoggedIn(true)
                        mSessionUtility.setEmail(model.email)
                        mSessionUtility.setLoginToken(model.loginToken)
                        mSessionUtility.setUserProfile(it.data)
                        AnalyticsTracker.onUserLoggedIn()
                        // This navigation matches the user success branch above, without its
                        // analytics and storage steps.
                        if (isLoggedInFlow && triggerRegistration) {
                            val isAdd = intent.hasExtra("ORDER_ID")

                            val liveSessionIntent = Intent(this, LiveSessionsLandingPageActivity::class.java)
                            liveSessionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            liveSessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            liveSessionIntent.putExtra("ITEM_ID", intent.getStringExtra("sourceId"))
                            if (isAdd) {
                                liveSessionIntent.putExtra("show_bottom_sheet", true)
                                liveSessionIntent.putExtra("ORDER_ID", intent.getStringExtra("ORDER_ID"))
                            } else {
                                liveSessionIntent.putExtra("trigger_registration", true)
                            }
                            startActivity(liveSessionIntent)
                            finishAffinity()
                            return
                        }

                        val mainIntent = Intent(this, HomeActivity::class.java)
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        mainIntent.putExtra("IS_FROM_LOGIN_REGISTER", true)

                        if (!goToTab.isNullOrEmpty()) {
                            mainIntent.putExtra("GO_TO_TAB", goToTab)
                        } else if (mSessionUtility.hasDefaultLandingTab()) {
                            mainIntent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this))
                        } else if (mSessionUtility.isStoreTabDefault()) {
                            mainIntent.putExtra("GO_TO_TAB", "STORE")
                        } else {
                            mainIntent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(this))
                        }

                        mSessionUtility.setPendingSignupData(null)
                        mSessionUtility.setPendingLoginData(null)

                        startActivity(mainIntent)
                        finish()
                    }
                }
                is UserState.Error -> {
                    binding.loader.progressView.visibility = View.GONE
                }
                UserState.Loading -> {
                    binding.loader.progressView.visibility = View.VISIBLE
                }
            }
        }
    }

    private lateinit var field: UserProfileField

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    override fun onStart() {
        super.onStart()

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onStop() {
        super.onStop()

        // Stops any coroutines this activity launched once it leaves the foreground.
        coroutineContext.cancelChildren()
    }

    private fun checkIfAllFieldsFilledOut(book: UserProfileField): Boolean {
        // True only when the field's value is not empty.
        return book.value.orEmpty().isNotEmpty()
    }

    /**
     * Writes the phone field into the shared user JSON after every edit.
     */
    class PhoneFieldWatcher(
        binding: ItemFieldPhoneBinding,
        activity: CustomFieldsActivity,
        fields: UserProfileField
    ) : TextWatcher {

        private val binding: ItemFieldPhoneBinding

        private val activity: CustomFieldsActivity

        private val field: UserProfileField

        override fun afterTextChanged(editable: Editable) {

            val data: String

            val phone = binding.phoneEditText.text.toString()

            // Empty input stores an empty string under the field key. This branch does not change
            // phoneVerified.
            if (phone.isEmpty()) {

                data = ""



                getUserJson(activity).put(field.fieldKey(), data)

            } else {

                // For example, code "+1" and input "555 0100" give "+1555 0100", which is stored
                // as "+15550100".
                data = binding.countryCodePicker.getSelectedCountryCodeWithPlus()+phone


                // stored without spaces; a changed number needs verifying again
                getUserJson(activity).put(field.fieldKey(), Regex(" ").replace(data,""))

                getUserJson(activity).put("phoneVerified", false)

            }
        }


        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        init {
            this.binding = binding

            this.activity = activity

            field = fields
        }
    }

    /**
     * Copies the text field into the shared user JSON under the field's key.
     */
    class ProfileFieldWatcher(
        binding: ProfileTextFieldBinding,
        fields: UserProfileField,
        activity: CustomFieldsActivity
    ) : TextWatcher {
        private val binding: ProfileTextFieldBinding

        private val activity: CustomFieldsActivity

        private val field: UserProfileField
        override fun afterTextChanged(editable: Editable) {

            // only stored when it differs from the field's current value
            if (binding.editText.getText().toString() != field?.currentValue()) {
                getUserJson(activity).put(
                    field.fieldKey(),
                    binding.editText.getText().toString()
                )
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        init {
            this.binding = binding

            this.activity = activity

            field = fields
        }
    }
}
