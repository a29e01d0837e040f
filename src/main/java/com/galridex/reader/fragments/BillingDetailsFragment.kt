/*
 * Builds a checkout billing form inside BillingDetailsActivity from the organisation model's
 * profile fields, after inserting fixed name, email and phone entries at the front of that list
 * and, for INR orders, filling a separate GST state dropdown. Every input is prefilled from the
 * stored session profile where a value exists, and its listeners copy the current value into
 * formData, which is the single source for validation, saving and image-upload results. Submitting
 * runs validateForm, then submitForm, which merges formData back into the stored profile, checks
 * optional GST invoice details, logs analytics events and asks the activity to show its payment
 * screen. onViewCreated sets up payment state, GST UI, the fields and the buttons in that order,
 * because later steps read state the earlier ones set. File fields go through a crop result and a
 * background multipart upload, whose returned file name replaces the field's value in formData.
 */
package com.galridex.reader.fragments

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.databinding.DataBindingUtil
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.onboarding.mvi.models.UserProfileField
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.ApiUrls
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.GstinValidator
import com.galridex.reader.utility.ImagePickerHelper
import api.ApiClient
import app.store.BaseSessionFragment
import common.AnalyticsSource
import common.dpToPx
import app.databinding.BillingFieldInputBinding
import app.databinding.DateFieldBinding
import app.databinding.FragmentBillingDetailsBinding
import databinding.ItemFieldListBinding
import databinding.ItemFieldPhoneBinding
import app.databinding.ItemFieldRadioGroupBinding
import app.databinding.ItemFieldUploadBinding
import res.ArrayRes
import res.ColorRes
import res.DrawableRes
import res.LayoutRes
import res.StringRes
import res.StyleRes
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlin.math.min

class BillingDetailsFragment : BaseSessionFragment() {
    /**
     * Computed in buildFields before the fixed email, name and phone fields are inserted, so it is
     * true only when the organisation model already had at least one active field; it is passed on
     * to AnalyticsTracker.
     */
    private var hasCustomFields = false

    companion object {
        /**
         * Upper bound for inSampleSize in handleCroppedImage, so a decode is never scaled down by
         * more than a factor of 8 per side.
         */
        const val MAX_SAMPLE_SIZE = 8

        /**
         * The Bundle is empty; the fragment takes everything it needs from its host activity and
         * the session instead of from arguments.
         */
        fun newInstance(): BillingDetailsFragment = BillingDetailsFragment().apply {
            arguments = Bundle()
        }
    }
    lateinit var binding: FragmentBillingDetailsBinding
    /**
     * Assigned in onViewCreated; any method that touches it before then throws because the
     * lateinit property is not yet initialised.
     */
    private lateinit var activity: BillingDetailsActivity
    /**
     * Parsed from sessionUtility.profileJson in setupPaymentState. The add*Field methods read it
     * to prefill inputs, and saveFormToPrefs merges formData into it before writing it back to the
     * session.
     */
    private var savedUserInfo: JSONObject? = null
    /**
     * Set by addImageField to the key of the most recently built file field; handleCroppedImage
     * uploads under this key and uploadImage stores the returned file name under it.
     */
    private var imageFieldKey: String? = null
    /**
     * Preview and hint views of the most recently built upload card; handleCroppedImage loads the
     * cropped file into the first and hides the second.
     */
    private var imagePreview: AppCompatImageView? = null
    private var uploadHint: AppCompatTextView? = null
    private var showPaymentOptions = false
    /**
     * Set in setupPaymentState from the package name string; it turns on the phone length rule in
     * validatePhone and the maxEms setting in addPhoneField.
     */
    private var isVidyalankarApp = false
    /**
     * Both views are captured in addPhoneField and stay null until a phone field is built;
     * PhoneFieldWatcher, setupCountryCode and validatePhone read them.
     */
    private var phoneEditText: AppCompatEditText? = null
    private var countryCodePicker: CountryCodePicker? = null


    private val TAG = "BillingDetailsFragment"

    /**
     * Current answers keyed by field key. Listeners overwrite entries on every edit, validateForm
     * checks them for presence and emptiness, saveFormToPrefs merges them into the stored profile,
     * and the private setter keeps other classes from replacing the object.
     */
    var formData = JSONObject()
        private set

    /**
     * Each field's label or error view gets the tag "tag_" plus the field key; validateForm and
     * the validators search llMain's direct children for that tag to show or hide messages.
     */
    private val tagPrefix = "tag_"
    /**
     * Registered as a property initializer because activity-result launchers have to be registered
     * before the fragment is started. A successful crop goes to handleCroppedImage; a failed one
     * is only logged.
     */
    val cropLauncher = registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            handleCroppedImage(result)
        } else {
            Log.d(TAG, "Crop Error: ${result.error}")
        }
    }

    /**
     * Adds a single-line text input. The field's own value is shown first, but a non-empty value
     * from the saved profile replaces it and is the only one written into formData here; the email
     * and name values reach formData through addEmailField and addNameField.
     */
    private fun addTextField(field: UserProfileField) {
        val fieldBinding = BillingFieldInputBinding.inflate(layoutInflater)
        // The lookup tag sits on fieldLabelText, while the field's label string is written into
        // fieldErrorText.
        fieldBinding.fieldLabelText.tag = tagPrefix + field.key
        fieldBinding.fieldErrorText.text = field.label
        fieldBinding.fieldInputText.hint = "Enter ${field.label}"
        fieldBinding.fieldInputText.setText(field.value)

        // number gives a digits keypad, email adds the email-address variation, and every other
        // type, including text, gets plain text input.
        when {
            field.type == "number" -> {
                fieldBinding.fieldInputText.inputType = InputType.TYPE_CLASS_NUMBER
            }

            field.type == "email" -> {
                fieldBinding.fieldInputText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }

            else -> {
                fieldBinding.fieldInputText.inputType = InputType.TYPE_CLASS_TEXT
            }
        }

        // optString with a "" default and the elvis fallback make a missing key and a missing
        // profile both give "", which skips the prefill.
        val userInfoValue = savedUserInfo?.optString(field.key, "") ?: ""
        if (userInfoValue.isNotEmpty()) {
            fieldBinding.fieldInputText.setText(userInfoValue)
            formData.put(field.key, userInfoValue)
            // The enabled flag from the field is applied only when a saved value exists; a null
            // flag leaves the input enabled.
            fieldBinding.fieldInputText.isEnabled = field.isEnabled ?: true
        }
        // The email comes from the session, so this input is always read-only whatever isEnabled
        // says.
        if (field.key == "userEmail") {
            fieldBinding.fieldInputText.isEnabled = false
        }

        fieldBinding.fieldInputText.setOnFocusChangeListener { view, hasFocus ->
            updateTextFieldStroke(fieldBinding, this, view, hasFocus)
        }

        binding.llMain.addView(fieldBinding.root)
        // Attached after the initial setText calls, so prefilling does not fire it. Each edit
        // writes the whole text into formData, including "", which the required check then treats
        // as missing.
        fieldBinding.fieldInputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                formData.put(field.key, fieldBinding.fieldInputText.text.toString())
                if (!fieldBinding.fieldInputText.text.isNullOrEmpty()) {
                    fieldBinding.fieldLabelText.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Focused inputs get the primary stroke colour on their card and unfocused ones get
     * colorNeutral95; the other text-like inputs follow the same rule.
     */
    private fun updateTextFieldStroke(
        fieldBinding: BillingFieldInputBinding, viewModel: BillingDetailsFragment, v: View, hasFocus: Boolean
    ) {
        val colorRes = if (hasFocus) {
            ColorRes.colorPrimary
        } else {
            ColorRes.colorNeutral95
        }

        fieldBinding.fieldCard.strokeColor = ContextCompat.getColor(activity, colorRes)
    }


    /**
     * Adds a dropdown whose first entry is the field label, used as a placeholder. Options come
     * from field.values, or from the countries array when the field has none; for example label
     * "Country*" with no values gives ["Country*", then every country].
     */
    private fun addListField(field: UserProfileField) {
        val listBinding = ItemFieldListBinding.inflate(layoutInflater)
        binding.llMain.addView(listBinding.root)
        listBinding.errorText.tag = tagPrefix + field.key

        val options = mutableListOf<String>()
        field.label?.let { options.add(it) }

        if (!field.values.isNullOrEmpty()) {
            field.values?.let { options.addAll(it) }
        } else {
            val countries = resources.getStringArray(ArrayRes.countries)
            options.addAll(countries)
        }

        val adapter = ArrayAdapter(
            activity, LayoutRes.item_field_list_item, options.toTypedArray()
        )

        listBinding.autoCompleteText.setAdapter(adapter)
        // Passing false as the filter flag shows the placeholder without filtering the dropdown
        // down to entries that match it.
        listBinding.autoCompleteText.setText(options[0], false)

        // A saved value replaces the placeholder as is, without being checked against the options.
        val autoCompleteText: String = savedUserInfo?.optString(field.key, "") ?: ""
        if (autoCompleteText.isNotEmpty()) {
            listBinding.autoCompleteText.setText(autoCompleteText, false)
            formData.put(field.key, autoCompleteText)
            listBinding.autoCompleteText.isEnabled = field.isEnabled ?: true
        }

        // Added after the prefill so neither setText call above writes into formData.
        listBinding.autoCompleteText.addTextChangedListener(ListFieldWatcher(listBinding, field, this))
    }

    /**
     * Copies dropdown selections into formData. Text equal to the label (the placeholder) is not
     * stored, so choosing it again leaves whatever value was stored before.
     */
    private class ListFieldWatcher(
        private val binding: ItemFieldListBinding,
        private val field: UserProfileField,
        private val fragment: BillingDetailsFragment
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            val currentText = binding.autoCompleteText.text.toString()

            if (currentText != field.label) {
                fragment.formData.put(field.key, binding.autoCompleteText.text.toString())
            }

            if (!binding.autoCompleteText.text.isNullOrEmpty()) {
                binding.errorText.visibility = View.GONE
            }
        }
    }


    /**
     * Builds the required fname field with the session's name and writes that name straight into
     * formData, so validation passes even if the user never edits it.
     */
    private fun addNameField() {
        val nameField = UserProfileField(
            key = "fname",
            type = "text",
            isActive = true,
            required = true,
            label = getString(StringRes.your_name),
            value = sessionUtility.getUserField("fname")
        )

        formData.put("fname", sessionUtility.getUserField("fname"))

        // Creates a list when the model has none, so the insert below has somewhere to go; when
        // getOrgModel() is null every call here does nothing.
        if (activity.getOrgModel()?.setting.isNullOrEmpty()) {
            activity.getOrgModel()?.setting = ArrayList()
        }

        // addEmailField has already inserted at index 0, so this insert puts the name first and
        // the email second, e.g. [email, org fields] becomes [name, email, org fields].
        activity.getOrgModel()?.setting?.add(0, nameField)
    }
    /**
     * Adds the phone input with its country-code picker and keeps both views in fragment
     * properties for the watcher, validatePhone and setupCountryCode.
     */
    private fun addPhoneField(field: UserProfileField) {
        val phoneBinding = ItemFieldPhoneBinding.inflate(layoutInflater)
        phoneEditText = phoneBinding.phoneEditText
        countryCodePicker = phoneBinding.countryCodePicker

        binding.llMain.addView(phoneBinding.root)

        phoneBinding.apply {
            titleText.text = field.label
            titleText.setTextColor(ContextCompat.getColor(activity, ColorRes.colorNeutral10))

            phoneCard.strokeColor = ContextCompat.getColor(activity, ColorRes.colorNeutral95)
            phoneCard.strokeWidth = dpToPx(1f).toInt()

            errorText.tag = tagPrefix + field.key

            // Inside apply, phoneEditText resolves to the binding's view, not to the fragment
            // property of the same name, because the innermost receiver wins.
            if (isVidyalankarApp) {
                phoneEditText.maxEms = 10
            }

            phoneEditText.setOnFocusChangeListener { v, hasFocus ->
                updatePhoneStroke(phoneBinding, this@BillingDetailsFragment, v, hasFocus)
            }

            // The watcher is attached before setupCountryCode sets the saved number, so that
            // prefill also passes through the watcher.
            phoneEditText.addTextChangedListener(PhoneFieldWatcher(phoneBinding, this@BillingDetailsFragment, field))
        }

        // Runs after the views are stored in phoneEditText and countryCodePicker, which
        // setupCountryCode reads.
        setupCountryCode()
    }

    /**
     * Normalises the typed number into formData as country code plus digits with no spaces.
     */
    private class PhoneFieldWatcher(
        private val binding: ItemFieldPhoneBinding,
        private val fragment: BillingDetailsFragment,
        private val field: UserProfileField
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        /**
         * Example with picker "+91": typing "+91 98765 43210" drops the code to give " 98765
         * 43210", the picker code is added back, and the spaces are removed, storing
         * "+919876543210".
         */
        override fun afterTextChanged(s: Editable?) {
            var phone = binding.phoneEditText.text.toString()

            val countryCode = fragment.countryCodePicker?.selectedCountryCodeWithPlus

            if (countryCode != null && phone.startsWith(countryCode)) {
                // replace removes every occurrence of the code in the text, not only the leading
                // one.
                phone = phone.replace(countryCode, "")
            }

            if (phone.isNotEmpty()) {
                binding.errorText.visibility = View.GONE
                val dialCode = binding.countryCodePicker.selectedCountryCodeWithPlus.toString() + phone
                val noSpacePhone = Regex(" ").replace(dialCode, "")

                fragment.formData.put(field.key, noSpacePhone)
                // Any non-empty edit marks the number as unverified in the submitted data.
                fragment.formData.put("phoneVerified", false)
            } else {
                // An empty input stores "", which makes a required phone field fail validateForm.
                fragment.formData.put(field.key, "")
            }
        }

    }


    /**
     * Same focus colour rule as updateTextFieldStroke, applied to the phone card.
     */
    private fun updatePhoneStroke(
        binding: ItemFieldPhoneBinding, fragment: BillingDetailsFragment, v: View, hasFocus: Boolean
    ) {
        val colorRes = if (hasFocus) {
            ColorRes.colorPrimary
        } else {
            ColorRes.colorNeutral95
        }

        binding.phoneCard.strokeColor = ContextCompat.getColor(activity, colorRes)
    }


    /**
     * Adds one radio button per entry in field.values inside a RadioGroup, checking the one that
     * matches the saved value and storing that value in formData.
     */
    private fun addRadioField(field: UserProfileField) {
        val radioBinding = ItemFieldRadioGroupBinding.inflate(layoutInflater)
        radioBinding.titleText.text = field.label
        radioBinding.titleText.setTextColor(ContextCompat.getColor(activity, ColorRes.colorNeutral10))
        radioBinding.descriptionText.tag = tagPrefix + field.key
        val savedValue = savedUserInfo?.optString(field.key, "") ?: ""

        field.values?.forEachIndexed { index, label ->
            val radioButton = layoutInflater.inflate(
                LayoutRes.item_field_radio_button_billing_details, null
            ) as AppCompatRadioButton
            radioButton.setTextColor(ContextCompat.getColor(activity, ColorRes.colorNeutral10))
            // Each button gets a unique id, which RadioGroup uses to keep a single button checked.
            radioButton.id = View.generateViewId()
            radioButton.text = label

            radioBinding.radioGroup.addView(radioButton)

            // The match is on exact text, so a saved value that is not among the labels leaves
            // every button unchecked and nothing in formData.
            if (savedValue.isNotEmpty()) {
                if (savedValue == radioButton.text.toString()) {
                    radioButton.isChecked = true
                    formData.put(field.key, savedValue)
                }
            }
            if (savedValue.isNotEmpty()) {
                radioButton.isEnabled = field.isEnabled ?: true
            }

            // Set after the prefill check, so programmatic checking above does not fire it; only a
            // newly checked button writes its label and hides the tagged description.
            radioButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    formData.put(field.key, radioButton.text.toString())
                    radioBinding.descriptionText.visibility = View.GONE
                }
            }
            // Unchecked buttons are tinted colorNeutral95 and checked ones colorPrimary.
            val colorStateList = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked)
                ), intArrayOf(
                    ContextCompat.getColor(activity, ColorRes.colorNeutral95), ContextCompat.getColor(activity, ColorRes.colorPrimary)
                )
            )
            radioButton.supportButtonTintList = colorStateList
        }

        // Unlike the other field types, the group is added to llMain only after all its buttons
        // are built.
        binding.llMain.addView(radioBinding.root)
    }

    /**
     * Fills the GST state dropdown in the fixed gstStateContainer, not in llMain. Entry 0 is the
     * label when one is set, otherwise the first value, and it is shown until a choice is made.
     */
    private fun addStateField(field: UserProfileField?) {
        binding.gstStateContainer.visibility = View.VISIBLE
        val options = mutableListOf<String>()
        field?.label?.let { options.add(it) }
        field?.values?.let { options.addAll(it) }

        val adapter = ArrayAdapter(
            activity, LayoutRes.item_field_list_item, options.toTypedArray()
        )
        binding.gstStateInput.setAdapter(adapter)
        // Needs at least one option; with no label and no values, get(0) throws.
        binding.gstStateInput.setText(options.get(0), false)

        // A saved gstState is restored only when it exactly matches one option; otherwise entry 0
        // stays selected and nothing is stored.
        if (field?.key == "gstState") {
            if (savedUserInfo?.has("gstState") == true) {
                val index = options.indexOfFirst { option -> option == savedUserInfo?.getString("gstState")  }
                if (index >= 0){
                    binding.gstStateInput.setText(options.get(index), false)
                    formData.put(field.key, options.get(index))
                }

            }
        }

        binding.gstStateInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Any selection other than the label is written into formData; validateForm separately
            // rejects the first state_list entry.
            override fun afterTextChanged(s: Editable?) {
                val currentText = binding.gstStateInput.text.toString()

                if (currentText != field?.label) {
                    formData.put(field!!.key, binding.gstStateInput.text.toString())
                }

                if (!binding.gstStateInput.text.isNullOrEmpty()) {
                    binding.gstStateError.visibility = View.GONE
                }
            }
        })
    }
    /**
     * A blank view 24dp high that buildFields inserts before every field to space them.
     */
    private fun addDivider() {
        val height = CommonUtility.dpToPx(24)
        val divider = View(activity).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, height
            )
        }
        binding.llMain.addView(divider)
    }

    /**
     * Adds an upload card. A saved image is shown through an authenticated URL, while formData
     * keeps the saved path as is. Here a null isEnabled disables the card, whereas the other field
     * types default to enabled.
     */
    private fun addImageField(field: UserProfileField) {
        imageFieldKey = field.key
        val imageBinding = ItemFieldUploadBinding.inflate(layoutInflater)
        imageBinding.frameUpload.setCardBackgroundColor(
            ContextCompat.getColor(
                activity,
                ColorRes.colorNeutral95
            )
        )
        imageBinding.txtTitleUpload.tag = tagPrefix + field.key
        imageBinding.ivIcon.setImageResource(DrawableRes.ic_add_image_billing)
        imageBinding.txtTitleUpload.text = field.label
        imageBinding.txtTitleUpload.setTextColor(
            ContextCompat.getColor(
                activity,
                ColorRes.colorNeutral10
            )
        )
        binding.llMain.addView(imageBinding.root)

        val uploadedImageUrl: String? = savedUserInfo?.optString(field.key, "")

        if (uploadedImageUrl != null && uploadedImageUrl.isNotEmpty()) {
            imageBinding.frameUpload.isEnabled = field.isEnabled ?: false

            var authTokenUrl: String;
            // Query parameters are appended with & when the saved path already carries "?v=", and
            // start a new query with ? otherwise; e.g. "a.png?v=3" becomes
            // "a.png?v=3&authToken=…&userId=…".
            authTokenUrl = if (uploadedImageUrl.contains("?v=")) {
                uploadedImageUrl + "&authToken=" + appLevel.sessionId + "&userId=" + appLevel.userId + "&orgId=" + appLevel.organisationId + "&mobile=mobile";
            } else {
                uploadedImageUrl + "?authToken=" + appLevel.sessionId + "&userId=" + appLevel.userId + "&orgId=" + appLevel.organisationId + "&mobile=mobile";
            }

            // The saved value is a path relative to profile/images/ on the base URL.
            authTokenUrl = ApiUrls.getEndpointUrl("BASE_URL") + "profile/images/$authTokenUrl";


            Log.d(TAG, "addUploadImageField: $uploadedImageUrl")


            ImagePickerHelper.loadCourseCover(imageBinding.ivImage, authTokenUrl)

            formData.put(field.key, uploadedImageUrl)

        }

        // Only the last upload card built keeps its views here, so a crop result always updates
        // that card.
        imagePreview = imageBinding.ivImage
        uploadHint = imageBinding.txtTitleUpload


        // Offers Camera or Gallery; index 0 starts the camera picker and any other choice the
        // gallery picker, each through ImagePickerHelper with its own request code.
        imageBinding.frameUpload.setOnClickListener { view ->
            val options = arrayOf("Camera", "Gallery")
            MaterialAlertDialogBuilder(activity
                ,StyleRes.ThemeMaterialDialog)
                .setTitle("Select from")
                .setItems(options
                ) { dialogInterface, which ->
                    when (which) {
                        0 -> {
                            ImagePickerHelper.startImageSource(
                                activity, ImagePickerHelper.getCameraRequestCode()
                            )
                        }

                        else -> {
                            ImagePickerHelper.startImageSource(activity, ImagePickerHelper.getGalleryRequestCode())
                        }
                    }
                }
                .show()
        }

    }

    /**
     * Inserts a required phone field only when no active field has the key "phone" (exact case).
     */
    private fun ensurePhoneField() {
        val hasPhoneField = activity.getOrgModel()?.setting?.asSequence()
            ?.filter { it.isActive == true }
            ?.any { it.key == "phone" } ?: false

        if (!hasPhoneField) {
            val phoneField = UserProfileField(
                key = "phone",
                type = "number",
                isActive = true,
                required = true,
                label = getString(StringRes.mobile)
            )

            if (activity.getOrgModel()?.setting.isNullOrEmpty()) {
                activity.getOrgModel()?.setting = ArrayList()
            }

            // Index 2 puts it after the name and email inserted earlier; that insert needs at
            // least two entries, which buildFields guarantees by adding those first.
            activity.getOrgModel()?.setting?.add(2, phoneField)
        }
    }


    /**
     * Only INR orders get the GST place-of-supply dropdown. This field is not added to the
     * settings list, so validateForm checks gstStateInput itself instead of through the
     * required-field loop.
     */
    private fun addStateFieldIfIndia() {
        if (activity.currencyCode == "INR") {
            val stateField = UserProfileField(
                key = "gstState",
                type = "list",
                values = resources.getStringArray(ArrayRes.state_list).toList()
            )
            addStateField(stateField)
        }
    }


    /**
     * Applies only to userEmail: when formData holds a non-empty value that fails
     * AppUtils.isValidEmail, it shows the localized message in the tagged view. It changes only
     * that view and returns nothing to validateForm.
     */
    private fun validateEmail(field: UserProfileField) {
        if (field.key == "userEmail" && !AppUtils.isEmptyString(if (formData.has("userEmail")) formData.getString("userEmail") else "") && !AppUtils.isValidEmail(formData.getString("userEmail"))) {
            val textView = binding.llMain.children.firstOrNull { view ->
                view.tag != null && view.tag == tagPrefix + field.key
            } as AppCompatTextView
            textView.text = appLevel.getLocalizedString(
                StringRes.valid_email_id_alert,
                "valid_email_id_alert"
            )
            textView.visibility = View.VISIBLE
        }
    }

    /**
     * Length rule for the vidyalankar build, applied to the edit text without the picker's code.
     * "+91" plus 10 digits makes 13 characters, so "+919876543210" and "9876543210" pass while
     * "98765" does not.
     */
    private fun validatePhone(field: UserProfileField) {
        if (field.key == "phone") {
            val phone = phoneEditText?.text.toString()
            if (isVidyalankarApp && ((phone.startsWith("+91") && phone.length != 13) || (!phone.startsWith(
                    "+91"
                ) && phone.length != 10))
            ) {
                val textView = binding.llMain.children.firstOrNull { view ->
                    view.tag != null && view.tag == tagPrefix + field.key
                } as AppCompatTextView
                textView.text = appLevel.getLocalizedString(
                    StringRes.valid_10_digit_phone_number_alert,
                    "valid_10_digit_phone_number_alert"
                )
                textView.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Shows the cropped image, decodes a reduced bitmap from its file and uploads its bytes under
     * imageFieldKey with the file name taken from the path.
     */
    private fun handleCroppedImage(result: CropImageView.CropResult) {
        val selectedImage = result.uriContent
        if (selectedImage != null) {
            Log.d(TAG, "onActivityResult: $selectedImage")
            val imageFilePath = ImagePickerHelper.getRealPathFromUri(activity, selectedImage)
            val imageFileName: String
            Log.d(TAG, "onActivityResult: $imageFilePath")

            ImagePickerHelper.loadCourseCover(imagePreview, imageFilePath)
            uploadHint?.visibility = View.GONE

            // Update UI and upload image
            val bitmap: Bitmap?
            if (imageFilePath != null && imageFilePath.isNotEmpty()) {
                val lastIndex = imageFilePath.lastIndexOf("/")
                // The name is everything after the last "/", e.g. "/storage/x/crop_1.jpg" gives
                // "crop_1.jpg".
                imageFileName = imageFilePath.substring(lastIndex + 1)
                val bmOptions = BitmapFactory.Options()
                // With inJustDecodeBounds set, decodeFile only fills in the image size and
                // allocates no pixels, which calculateInSampleSize then reads.
                bmOptions.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imageFilePath, bmOptions)

                val sampleSize = AppUtils.calculateInSampleSize(bmOptions, 120, 120)
                // Whatever sample size is computed for a 120x120 target is capped at
                // MAX_SAMPLE_SIZE, so 16 becomes 8.
                bmOptions.inSampleSize = min(
                    sampleSize,
                    MAX_SAMPLE_SIZE
                )
                // Has to be reset, or the second decode would again return no bitmap.
                bmOptions.inJustDecodeBounds = false

                bitmap = BitmapFactory.decodeFile(imageFilePath, bmOptions)
            } else {
                imageFileName = "" // Set an empty string if no file is selected
                bitmap = null
            }

            activity.contentResolver.getType(ImagePickerHelper.getCapturedImageUri()!!)
            // The upload happens only when a bitmap was decoded, a file name was found and a file
            // field key is set.
            if (bitmap != null && imageFileName.isNotEmpty()) {
                if (imageFieldKey != null && imageFieldKey!!.isNotEmpty()) {
                    uploadImage(imageFieldKey!!, imageFileName, "image/png", AppUtils.bitmapToBytes(bitmap, 100))
                }
            }
        }
    }


    private fun setupPaymentState() {
        // Must run before buildFields, because every field reads savedUserInfo to prefill. This
        // method tolerates a missing paymentGateway, which validateForm reports on submit.
        savedUserInfo = JSONObject(sessionUtility.profileJson)
        // The test is a substring search on the joined list, so "payubiz" matches and so does any
        // shorter piece such as "payu".
        val pg = activity.getPaymentGateway()
        if (pg != null && "payumoney,payubiz,traknpay,sslcommerz,shurjopay".contains(pg)) {
            showPaymentOptions = true
        } else if (activity.isPhysicalGoodsOrder && !showPaymentOptions) {
            showPaymentOptions = true
        }

        if (resources.getString(StringRes.packageName).contains("vidyalankar")) {
            isVidyalankarApp = true
        }

        // The GST checkbox row is shown only for physical goods orders.
        if (activity.isPhysicalGoodsOrder) {
            binding.gstCheckboxRow.visibility = View.VISIBLE
        } else {
            binding.gstCheckboxRow.visibility = View.GONE
        }
    }

    /**
     * Runs only when the invoiceUserGSTSupport feature is on and the GST box is checked. It checks
     * GSTIN, company name and address for emptiness in that order, then the GSTIN format, and
     * stops at the first failure with an alert.
     */
    private fun isGstValid(): Boolean {
        if (sessionUtility.isFeatureEnabled("invoiceUserGSTSupport")) {
            if (binding.gstCheckbox.isChecked) {
                if (binding.gstinInput.text.toString().isEmpty()) {
                    CommonUtility.showAlert(requireContext(), null,
                        appLevel.getLocalizedString(
                            StringRes.valid_gstin_alert,
                            "valid_gstin_alert"
                        )
                    )
                    return false
                }

                if (binding.companyNameInput.text.toString().isEmpty()) {
                    CommonUtility.showAlert(requireContext(), null,
                        appLevel.getLocalizedString(
                            StringRes.valid_company_name_alert,
                            "valid_company_name_alert"
                        )
                    )
                    return false
                }

                if (binding.addressInput.text.toString().isEmpty()) {
                    CommonUtility.showAlert(requireContext(), null,
                        appLevel.getLocalizedString(
                            StringRes.valid_company_address_alert,
                            "valid_company_address_alert"
                        )
                    )
                    return false
                }

                if (!GstinValidator.isValid(binding.gstinInput.text.toString())) {
                    CommonUtility.showAlert(requireContext(), null,
                        appLevel.getLocalizedString(
                            StringRes.valid_gstin_alert, "valid_gstin_alert"
                        )
                    )
                    return false
                }
            }
        }
        return true
    }


    /**
     * Returns false with an alert when no gateway is set. Otherwise it clears old errors, shows an
     * error for every active required field that is missing or empty in formData, and checks the
     * GST state dropdown.
     */
    private fun validateForm(): Boolean {
        if (activity.getPaymentGateway() != null && activity.getPaymentGateway()!!.isNotEmpty()) {
            // Book purchases by users who are not isMemberV1 need a recurring-capable gateway; any
            // gateway other than razorpay or stripe (any case) is refused with an alert naming the
            // support email.
            if ((activity.isBookPurchase() && !activity.isMemberV1) && !activity.getPaymentGateway().equals(
                    "razorpay", ignoreCase = true
                ) && !activity.getPaymentGateway().equals(
                    "stripe", ignoreCase = true
                )
            ) {
                AppUtils.showAlert(
                    activity,
                    appLevel.getLocalizedString(StringRes.error, "error"),
                    appLevel.getFormattedLocalizedString(
                        StringRes.recurring_pg_missing, "recurring_pg_missing",
                        activity.supportEmail
                    )
                )
                return false
            }

            binding.gstStateError.visibility = View.GONE
            // hide existing errors
            binding.llMain.children.filter { view ->
                view.tag != null && view.tag.toString().startsWith(tagPrefix)
            }.forEach { view ->
                view.visibility = View.GONE
            }
            // Errors are collected across all fields so each missing one is shown at once; fields
            // whose required is null count as optional.
            var valid = true
            activity.getOrgModel()?.setting?.asSequence()?.filter { it.isActive == true }
                ?.filter { it.required == true }?.forEach { field ->

                    validateEmail(field)
                    validatePhone(field)
                    // formData.getString returns the stored value as text, so a field counts as
                    // missing only when it has no key or an empty value.
                    if (!formData.has(field.key) || formData.getString(field.key).isNullOrEmpty()) {
                        val textView: AppCompatTextView? =
                            binding.llMain.children.firstOrNull { view ->
                                view.tag != null && view.tag == tagPrefix + field.key
                            } as AppCompatTextView?
                        textView?.visibility = View.VISIBLE
                        valid = false
                    }
                }
            val stateText =  binding.gstStateInput.text.toString()
            val placeOfSupply = resources.getStringArray(ArrayRes.state_list).toList()
            // Reaching here with the first state_list entry selected means no place of supply was
            // chosen; this returns false even if every other field passed, after the field errors
            // above are already shown.
            if(stateText == placeOfSupply.get(0)){
                binding.gstStateError.visibility = View.VISIBLE
                return false
            }
            return valid
        } else {
            AppUtils.showAlert(
                activity,
                appLevel.getLocalizedString(StringRes.error, "error"),
                appLevel.getLocalizedString(StringRes.pgmissing, "pgmissing")
            )
            return false
        }
    }

    /**
     * With the invoiceUserGSTSupport feature on, shows the GST section, wires the checkbox that
     * reveals the invoice inputs, sets the checkout hint and the focus strokes; otherwise hides
     * the whole section.
     */
    private fun setupGstUi() {
        Log.d(TAG, "setGstUI: ${sessionUtility.isFeatureEnabled("invoiceUserGSTSupport")}")

        if (sessionUtility.isFeatureEnabled("invoiceUserGSTSupport")) {
            binding.gstSection.visibility = View.VISIBLE

            binding.gstCheckbox.setOnClickListener { v ->
                if ((v as CheckBox).isChecked) {
                    binding.gstFields.visibility = View.VISIBLE
                    // Posted so the scroll runs after the newly shown fields are laid out and the
                    // bottom includes them.
                    binding.scrollView.post {
                        binding.scrollView.fullScroll(View.FOCUS_DOWN)

                    }
                } else {
                    binding.gstFields.visibility = View.GONE
                }
            }

            val msg = sessionUtility.getConfigString("msgOnCheckout")
            val hint: CharSequence = msg
            // An empty config message keeps whatever hint the layout already has.
            if (hint.isNotEmpty()) {
                binding.gstHint.text = hint
            }

            binding.gstinInput.setOnFocusChangeListener { v, hasFocus ->
                updateGstinStroke(this, v, hasFocus)

            }

            binding.addressInput.setOnFocusChangeListener { v, hasFocus ->
                updateAddressStroke(this, v, hasFocus)
            }

            binding.companyNameInput.setOnFocusChangeListener { v, hasFocus ->
                updateCompanyNameStroke(this, v, hasFocus)

            }
        } else {
            binding.gstSection.visibility = View.GONE
        }
    }

    /**
     * Focus stroke for the GSTIN card, using the same colours as the other inputs.
     */
    private fun updateGstinStroke(viewModel: BillingDetailsFragment, v: View, hasFocus: Boolean) {
        val colorRes = if (hasFocus) {
            ColorRes.colorPrimary
        } else {
            ColorRes.colorNeutral95
        }
        viewModel.binding.gstinCard.strokeColor = ContextCompat.getColor(activity, colorRes)
    }

    private fun updateAddressStroke(viewModel: BillingDetailsFragment, v: View, hasFocus: Boolean) {
        val colorRes = if (hasFocus) {
            ColorRes.colorPrimary
        } else {
            ColorRes.colorNeutral95
        }
        viewModel.binding.addressCard.strokeColor = ContextCompat.getColor(activity, colorRes)
    }

    private fun updateCompanyNameStroke(viewModel: BillingDetailsFragment, v: View, hasFocus: Boolean) {
        val colorRes = if (hasFocus) {
            ColorRes.colorPrimary
        } else {
            ColorRes.colorNeutral95
        }
        viewModel.binding.companyNameCard.strokeColor = ContextCompat.getColor(activity, colorRes)
    }

    /**
     * Submit goes ahead only when validateForm returns true; cancel closes the activity without
     * saving formData.
     */
    private fun setupButtons() {
        binding.submitButton.setOnClickListener { v ->
            if (validateForm()) {
                submitForm()
            }
        }

        binding.cancelButton.setOnClickListener { v ->
            activity.finish()
        }
    }

    /**
     * Applies the default country code, then splits the stored phone into the local part shown in
     * the edit text and the code-plus-local value kept in formData.
     */
    private fun setupCountryCode() {
        countryCodePicker?.setDefaultCountryUsingNameCodeAndApply(
            AppUtils.getDefaultCountryCode(
                requireActivity()
            )
        )

        // Get user's saved phone number
        val userPhone: String =
            sessionUtility.getUserField("phone")
        // Without a stored number the picker keeps its default and formData gets no phone entry
        // here.
        if (userPhone.isEmpty()) return

        val selectedCountryCodeWithPlus = countryCodePicker?.selectedCountryCodeWithPlus

        // The code is stripped only when the number starts with the default picker code; e.g.
        // picker "+91" and stored "+919876543210" show "9876543210".
        val localPhone = if (selectedCountryCodeWithPlus != null &&
            userPhone.startsWith(selectedCountryCodeWithPlus)
        ) {
            // Remove the actual used code from phone number
            userPhone.replace(selectedCountryCodeWithPlus, "")
        } else {
            // Directly use the stored phone number if no known country code is found
            userPhone
        }

        // Because the watcher is already attached, this setText also writes into formData; the put
        // below then stores the same code-plus-local value.
        phoneEditText?.setText(localPhone)

        // Save to formData
        formData.put("phone", countryCodePicker?.selectedCountryCodeWithPlus + localPhone)
    }



    /**
     * Inserts the fixed fields into the settings list, then walks every active field in list
     * order, adding a divider and the input that matches its type. Types other than file, date,
     * list, radio, number, text and email get a divider but no input.
     */
    private fun buildFields() {
        // Counted before the fixed fields are inserted, so it reflects only the organisation's own
        // active fields.
        hasCustomFields = activity.getOrgModel()?.setting?.asSequence()?.filter { it.isActive == true }
            ?.toList()?.isNotEmpty() == true
        addEmailField()
        // Runs after addEmailField so the name ends up at index 0, ahead of the email.
        addNameField()
        addStateFieldIfIndia()
        // Runs last so its insert at index 2 lands after name and email.
        ensurePhoneField()

        activity.getOrgModel()?.setting?.asSequence()?.filter { it.isActive == true }?.forEachIndexed { _, f ->
            if (f.required == true) {
                // The asterisk is appended to the label on the shared model objects, so it stays
                // on them after this call.
                f.label += "*"
            }
            addDivider()
            when (f.type ?: "") {
                "file" -> addImageField(f)
                "date" -> addDateField(f)
                "list" -> addListField(f)
                "radio" -> addRadioField(f)
                "number", "text", "email" -> {
                    when {
                        // A number, text or email field keyed "phone" in any case gets the phone
                        // widget with the country picker instead of a plain text input.
                        f.key.equals("phone", ignoreCase = true) -> addPhoneField(f)
                        else -> addTextField(f)

                    }
                }
            }

        }
    }

    /**
     * Copies every formData entry onto the saved profile, overwriting keys that already exist and
     * keeping the others, then writes the whole profile back to the session. Errors are only
     * printed.
     */
    private fun saveFormToPrefs() {
        try {

            val keys: Iterator<*> = formData.keys()

            while (keys.hasNext()) {
                val key = keys.next() as String
                val value = formData.get(key)
                savedUserInfo?.put(key, value)
            }

            Log.d(TAG, "updateUserObjInPrefs: $savedUserInfo")
            sessionUtility.setUserProfile(savedUserInfo.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Adds a date field whose value is a yyyy-MM-dd string. A saved string is shown and stored as
     * is; the picker opens on today's date.
     */
    private fun addDateField(field: UserProfileField) {
        val dateBinding = DateFieldBinding.inflate(layoutInflater)

        dateBinding.apply {
            titleText.text = field.label
            titleText.setTextColor(ContextCompat.getColor(activity, ColorRes.colorNeutral10))

            dateCard.strokeColor = ContextCompat.getColor(activity, ColorRes.colorNeutral95)
            dateCard.strokeWidth = dpToPx(1f).toInt()

            errorText.tag = tagPrefix + field.key
            // This local String shadows the binding's dateText view inside apply, which is why the
            // view is reached through dateBinding below.
            val dateText: String = savedUserInfo?.optString(field.key, "") ?: ""
            if (dateText.isNotEmpty()) {
                dateBinding.dateText.text = dateText
                formData.put(field.key, dateText)
                dateBinding.dateText.isEnabled = field.isEnabled ?: true
            }

            binding.llMain.addView(root)

            dateBinding.dateText.setOnClickListener { view: View ->
                val picker = MaterialDatePicker.Builder.datePicker()
                    .setTitleText("Select date")
                    .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                    .build()

                picker.show(activity.supportFragmentManager, "tag")
                picker.addOnPositiveButtonClickListener {
                    // MaterialDatePicker selections are midnight UTC in milliseconds, so
                    // formatting in UTC keeps the chosen day; selection 0 gives "1970-01-01",
                    // while a zone west of UTC would show the day before.
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    val formattedDate = dateFormat.format(it)
                    dateBinding.dateText.text = formattedDate
                    formData.put(field.key, formattedDate)
                    dateBinding.errorText.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Switches the activity to its payment details screen.
     */
    private fun proceedToPayment(order: String?) {
        activity.showPaymentDetailsFragment()
    }


    /**
     * The profile is saved before the GST check, so a failed GST check leaves the user on the form
     * with their answers already stored.
     */
    private fun submitForm() {
        saveFormToPrefs()
        if (isGstValid()) {
            logWishlistEvent()

            val orderData = formData.toString()
             proceedToPayment(orderData )
        }
    }

    /**
     * Logs an add-to-wishlist app event with the cart item ids, currency and total as its value,
     * then reports billing details to AnalyticsTracker with the custom-field flag and the chosen
     * state text.
     */
    fun logWishlistEvent() {
        val itemIds = JSONArray()
        for (item in CartDialogFragment.newInstance().cartItems) {
            // Each cart item is cast to ShoppingCartOrderEntity; an item of another type throws
            // ClassCastException.
            itemIds.put((item as ShoppingCartOrderEntity).itemId)
        }
        val logger = AppEventsLogger.newLogger(activity)
        val params = Bundle()
        params.putString("fb_content_id", itemIds.toString())
        params.putString("fb_content_type", "Product")
        params.putString("fb_currency", activity.currencyCode)
        logger.logEvent("fb_mobile_add_to_wishlist", activity.getTotalAmount(), params)
        AnalyticsTracker.trackBillingDetails(
            hasCustomFields,
            binding.gstStateInput.text.toString(),
            activity.getSubscription(),
            activity.itemBundles,
            activity.getTotalAmount().toString(),
            AnalyticsSource.get()
        )
    }

    /**
     * Builds the required userEmail field from the session email, stores that email in formData
     * and inserts the field at index 0; addNameField later pushes it to index 1.
     */
    private fun addEmailField() {
        val emailField = UserProfileField(
            key = "userEmail",
            type = "email",
            isActive = true,
            value = sessionUtility.email,
            required = true,
            label = getString(StringRes.email)
        )

        formData.put("userEmail", sessionUtility.email)

        if (activity.getOrgModel()?.setting.isNullOrEmpty()) {
            activity.getOrgModel()?.setting = ArrayList()
        }

        activity.getOrgModel()?.setting?.add(0, emailField)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here; the fragment manager adds the returned root itself.
        binding =
            DataBindingUtil.inflate(inflater, LayoutRes.fragment_billing_details, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity is set first because every setup step below reads it.
        activity = requireActivity() as BillingDetailsActivity
        // Must come before buildFields, as the comment in setupPaymentState explains; buttons are
        // wired last, once the fields exist.
        setupPaymentState()
        setupGstUi()
        buildFields()
        setupButtons()
    }

    /**
     * Uploads the image bytes on a background thread and reports back on the main thread. The
     * returned file name is stored under imageFieldKey, which handleCroppedImage also passes in as
     * key.
     */
    fun uploadImage(key: String, fileName: String, mime: String, bytes: ByteArray) {
        object : AsyncTask<Void, Void, String>() {
            private var uploadedFileName: String? = null

            override fun onPreExecute() {
                super.onPreExecute()
                // onPreExecute runs on the main thread, so the progress view can be shown here.
                binding.uploadProgress.visibility = View.VISIBLE
            }

            override fun doInBackground(vararg params: Void?): String {
                return try {
                    val endpoint = "/users/" + key + "/uploadField"
                    val headers = HashMap<String, String>()
                    // A multipart POST to /users/{key}/uploadField with no extra headers. Only
                    // status 200 counts as success, and its JSON body has to contain fileName, or
                    // the exception path returns "false".
                    val response = ApiClient.postMultipart(endpoint, headers, bytes, fileName, mime)
                    if (response.statusCode == 200) {
                        val responseJson = JSONObject(response.body)
                        uploadedFileName = responseJson.getString("fileName")
                        "true"
                    } else {
                        "false"
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    "false"
                }
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                // The task can outlive the fragment, so nothing touches binding or context once
                // the fragment is no longer added.
                if (!isAdded) return
                binding.uploadProgress.visibility = View.GONE
                // Any result other than "true" shows the generic error alert and leaves formData
                // unchanged.
                if (!result.equals("true", ignoreCase = true)) {
                    CommonUtility.showAlert(requireContext(), null,
                        appLevel.getLocalizedString(
                            StringRes.somethingwentwrong,
                            "somethingwentwrong"
                        )
                    )
                    return
                }
                formData.put(imageFieldKey, uploadedFileName)
                Log.d(TAG, "onPostExecute: $uploadedFileName")
            }
        }.execute(null, null, null)
    }
}
