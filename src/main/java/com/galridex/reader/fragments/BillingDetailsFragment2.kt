/*
 * Collects billing details for checkout: name, email, phone, state, an optional PAN with date, and
 * optional GST invoice data. It enables or disables the host OrderDetailsActivity's continue
 * button based on those details. onViewCreated reads the session and picks which fields to set up
 * and show for each kind of user: a guest in India, a guest elsewhere, or a signed-in user. Each
 * field's text watcher calls updateContinueButton, which recomputes the button state from scratch.
 * When the user proceeds, validateCheckoutForm alerts on the first failing check. submitCheckout
 * copies the values into the activity, the cached profile JSON and checkoutData. Signed-in users
 * then have checkoutData posted to their profile in the background before payment starts, while
 * others go straight to payment.
 */
package com.galridex.reader.fragments

import android.app.DatePickerDialog
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.DatePicker

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import api.ApiClient
import api.ApiResponse

import app.databinding.CheckoutDetailsBinding

import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.GstinValidator as GstValidator
import com.galridex.reader.utility.LoaderUtility
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.Validator

import java.util.Calendar

import org.json.JSONObject

import resources.ArrayIds
import resources.ColorIds
import resources.LayoutIds
import resources.StringIds

/**
 * Must be hosted by OrderDetailsActivity. Most methods cast requireActivity() or getActivity() to
 * it, so any other host throws ClassCastException.
 */
class BillingDetailsFragment2 : Fragment() {

    /**
     * Builds the fragment with its one argument. Creating it this way keeps the flag in the
     * arguments Bundle, so onCreate can read it again.
     */
    companion object Factory {
        fun newInstance(isLive: Boolean): BillingDetailsFragment2 {
            val fragment = BillingDetailsFragment2()
            val args: Bundle? = Bundle()
            // The key must match the one read in onCreate, where a missing key falls back to
            // false.
            args?.putBoolean("isLiveSession", isLive)
            fragment.setArguments(args)

            return fragment

        }
    }


    /**
     * Assigned in onViewCreated before any setup method runs. Every method that touches the
     * session needs that order, or it throws UninitializedPropertyAccessException.
     */
    private lateinit var mSessionUtility: SessionUtility
    /**
     * True when the session config string "recurSubscriptionPlan2" equals "true", ignoring case.
     * For non-guests this hides the state field and forces the saved state to the outside-India
     * label.
     */
    private var isRecurring = false
    private var isGuest = false
    private var currencyCode: String? = null
    /**
     * The parsed stored profile, set only when the user is logged in. Otherwise it stays null and
     * every userJson?.put in saveCheckoutData is skipped.
     */
    private var userJson: JSONObject? = null
    private var isLiveSession = false
    private val logTag = "BillingDetailsFragment"

    lateinit var binding: CheckoutDetailsBinding
    /**
     * The payload UpdateProfileTask sends as "userData". saveCheckoutData fills it, and it keeps
     * its keys across repeated submits because the same instance is reused.
     */
    private val checkoutData = JSONObject()
    /**
     * Used as a state value in three places: the match in getStateIndex, the value saved for
     * recurring non-guests, and the value saved for guests outside India.
     */
    private val outsideIndiaLabel = "Outside India"


    /**
     * The PAN input and its date picker appear only when the host says PAN is required. Their
     * visibility is what updateContinueButton and saveCheckoutData later test to decide whether
     * PAN counts.
     */
    private fun setupOptionalFields() {
        val activity = requireActivity() as OrderDetailsActivity
        if (activity.isPanRequired()) {
            setupPanField()
            setupDatePicker()
        }
    }


    /**
     * Maps typed state text to a position, and validateCheckoutForm rejects the result 0. The
     * outside-India label always returns 1. Any other text returns its case-insensitive index in
     * the state_list resource, which does not include the label inserted in setupStateField. Text
     * that matches nothing, or matches resource entry 0, gives 0. For example, "outside india" in
     * lower case is not caught by the exact first check, so it goes to the loop and scores 0
     * unless the resource itself contains it.
     */
    private fun getStateIndex(s: String): Int {

        val states = resources.getStringArray(ArrayIds.state_list)
        if (s==(if (outsideIndiaLabel == outsideIndiaLabel) outsideIndiaLabel else outsideIndiaLabel)) return 1
        for (i in states.indices) if (states[i].equals(
                s,
                true
            )
        ) return i
        return 0


    }

    /**
     * Counts as valid when the GST feature is off or the checkbox is unchecked. Otherwise number,
     * name and address must each be non-empty by untrimmed length, and the trimmed number must
     * pass GstValidator.
     */
    private fun isGstValid(): Boolean {
        if (!mSessionUtility.isFeatureEnabled("invoiceUserGSTSupport") || !binding.gstCheckbox.isChecked) return true
        if (binding.gstinNumber.getText().toString().length == 0) return false
        if (binding.gstinName.getText().toString().length == 0) return false
        if (binding.gstinAddress.getText().toString().length == 0) return false
        return GstValidator.isValid(
            binding.gstinNumber.getText().toString().trim()
        )
    }

    /**
     * Strips spaces and plus signs first, then requires exactly ten characters. For example,
     * "98765 43210" becomes "9876543210" (length 10) and goes on to Validator.isValidPhone. In
     * "+91 98765 43210" the kept leading '+' makes the length 13, so it fails.
     */
    private fun isPhoneValid(): Boolean {
        val phone = normalizePhone(binding.edtPhoneNumber.getText().toString())
        return phone.length != 0 && phone.length == 10 && Validator.isValidPhone(phone)
    }


    /**
     * Used only for guests: fixes the picker to the session's country and stops taps on it, so the
     * dial code later joined into the saved phone comes from the session.
     */
    private fun setCountryFromSession() {
         binding.countryCodePicker.setCountryForNameCode(mSessionUtility.getCountryCode())
        binding.countryCodePicker.setClickable(false)
    }


    private fun setupDatePicker() {
         binding.dateLabel.setVisibility(View.VISIBLE)
         binding.dateContainer.setVisibility(View.VISIBLE)
        // A tap on the date field, not on the text itself, opens the picker.
        binding.dateField.setOnClickListener(View.OnClickListener { v: View -> showDatePickerDialog(v) })
    }

    /**
     * Opens on today's date. The maximum is now, so no future date can be chosen.
     */
    private fun showDatePickerDialog(v: View) {
        val calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH)
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(
            requireContext(),
            { view, year_, monthOfYear, dayOfMonth_ ->
                onDateSet(
                    view,
                    year_,
                    monthOfYear,
                    dayOfMonth_
                )
            },
            year,
            month,
            day
        )
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis())
        dialog.show()
    }

    /**
     * DatePicker months are zero-based, hence month + 1. Picking 5 March 2001 arrives as (2001, 2,
     * 5) and is shown as "05/03/2001". The continue button is refreshed because isDateFilled reads
     * this text.
     */
    private fun onDateSet(view: DatePicker?, year_: Int, month: Int, dayOfMonth: Int) {
        val formattedDate = String.format(
            "%02d/%02d/%04d",
            dayOfMonth, month + 1, year_
        )
        binding.dateText.setText(formattedDate)
        binding.dateText.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                ColorIds.colorPrimary10
            )
        )
        updateContinueButton()
    }


    /**
     * Every edit re-runs updateContinueButton. For non-guests a non-empty stored email is filled
     * in and locked, so they can only submit the account's email.
     */
    private fun setupEmailField() {
        binding.edtEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateContinueButton()
            }
        })
        binding.edtEmail.setHint(
            AnalyticsTracker.getInstance().getLabel(
                StringIds.enter_email,
                "enter_email"
            )
        )
        if (!isGuest) {
            val email = mSessionUtility.getEmail()
            if (email != null && email.length !== 0) {
                binding.edtEmail.setText(email)
                binding.edtEmail.setEnabled(false)
            }
        }
    }

    /**
     * The GST section is shown only when the feature flag is on and the session country is "IN".
     * Otherwise it stays hidden, and no watchers or click listener are attached.
     */
    private fun setupGstUi() {
        Log.d(
            logTag,
            "setGstUI: " + mSessionUtility.isFeatureEnabled("invoiceUserGSTSupport")
        )
        if (mSessionUtility.isFeatureEnabled("invoiceUserGSTSupport") && mSessionUtility.getCountryCode() == "IN") {
            binding.gstLayout.setVisibility(View.VISIBLE)
            // A click listener, not a checked-change listener. Only user taps update the detail
            // layout's visibility, while a programmatic setChecked leaves it unchanged.
            binding.gstCheckbox.setOnClickListener(View.OnClickListener { v: View ->
                onGstCheckedChanged(
                    v
                )
            })
            binding.gstinNumber.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val gst = binding.gstinNumber.getText()
                        .toString()
                        .trim()
                    // An empty or invalid number shows the error. The error hides only when the
                    // trimmed text passes GstValidator.
                    if (gst.length > 0 && GstValidator.isValid(gst)) binding.gstinNumberError.setVisibility(View.GONE) else {
                        binding.gstinNumberError.setText("Please enter a valid GST number")
                        binding.gstinNumberError.setVisibility(View.VISIBLE)
                    }
                    updateContinueButton()
                }
            })
            binding.gstinAddress.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // The address error depends only on trimmed length, so text of only spaces
                    // still shows it. isGstValid, however, counts untrimmed length.
                    if (binding.gstinAddress.getText().toString()
                            .trim().length > 0
                    ) binding.gstinAddressError.setVisibility(View.GONE) else {
                        binding.gstinAddressError.setText("Please enter a valid Address")
                        binding.gstinAddressError.setVisibility(View.VISIBLE)
                    }
                    updateContinueButton()
                }
            })
            binding.gstinName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (binding.gstinName.getText().toString()
                            .trim().length > 0
                    ) binding.gstinNameError.setVisibility(View.GONE) else {
                        binding.gstinNameError.setText("Please enter a valid Company Name")
                        binding.gstinNameError.setVisibility(View.VISIBLE)
                    }
                    updateContinueButton()
                }
            })
        } else {
            binding.gstLayout.setVisibility(View.GONE)
        }
    }

    /**
     * Shows or hides the detail fields to match the box. The button is refreshed because
     * isGstValid and isGstBlank depend on the checkbox.
     */
    private fun onGstCheckedChanged(v: View) {
        if ((v as CheckBox).isChecked()) {
            binding.gstDetailsLayout.setVisibility(View.VISIBLE)
        } else {
            binding.gstDetailsLayout.setVisibility(View.GONE)
        }
        updateContinueButton()
    }


    /**
     * A non-empty stored "fname" is filled in and the field locked for every user type. Guests
     * with no stored name type it themselves.
     */
    private fun setupNameField() {
        binding.edtName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateContinueButton()
            }
        })
        binding.edtName.setHint(
            AnalyticsTracker.getInstance().getLabel(
                StringIds.enter_name,
                "enter_name"
            )
        )
        val name = mSessionUtility.getUserField("fname")
        if (name != null && name.length !== 0) {
            binding.edtName.setText(name)
            binding.edtName.setEnabled(false)
        }
    }

    
    /**
     * Filters are set before the listener and the prefill. They force upper case and cap input at
     * ten characters, and they apply to typed and pasted text alike.
     */
    private fun setupPanField() {
        val filters = arrayOf<InputFilter>(
            InputFilter.AllCaps(),
            InputFilter.LengthFilter(10)
        )
        binding.edtPan.setFilters(filters)
        binding.panLabel.setVisibility(View.VISIBLE)
        binding.edtPan.setVisibility(View.VISIBLE)
        binding.edtPan.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val pan = binding.edtPan.getText()
                    .toString()
                    .trim()
                // The error hides only for non-empty text that passes Validator.isValidPan.
                // Otherwise it is shown, including when the field is cleared.
                if (pan.length > 0 && Validator.isValidPan(
                        pan
                    )
                ) {
                    binding.panError.setVisibility(View.GONE)
                } else {
                    binding.panError.setText("Please enter a valid PAN number")
                    binding.panError.setVisibility(View.VISIBLE)
                }
                updateContinueButton()
            }
        })
        binding.edtPan.setHint(
            AnalyticsTracker.getInstance().getLabel(
                StringIds.enter_pan,
                "enter_pan"
            )
        )
        // The stored PAN is filled in but the field stays editable. setText fires the watcher
        // above, which validates it and refreshes the button straight away.
        val pan = mSessionUtility.getUserField("pan")
        if (pan != null && pan.length !== 0) {
            binding.edtPan.setText(pan)
        }
    }

    
    private fun setupPhoneField() {
        // Links the picker to the number field so it can read and format the entered number.
        binding.countryCodePicker.registerPhoneNumberTextView(binding.edtPhoneNumber)
        if (!isGuest) {
            binding.countryCodePicker.setDefaultCountryUsingNameCodeAndApply(
                AppUtils.getDefaultCountryCode(
                    requireActivity(),
                    null
                )
            )
        }
        // Only non-guests get this watcher. Guests get their own watcher in onViewCreated.
        if (!isGuest) {
            binding.edtPhoneNumber.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    updateContinueButton()
                }
            })
        }
        // Returns early when no phone is stored. In that case the hint is not set and the field
        // and picker stay editable.
        var phone: String = mSessionUtility.getUserField("phone")
        val code: String = binding.countryCodePicker.getSelectedCountryCodeWithPlus()
        if (phone.length == 0) return
        // Removes the selected dial code from the stored number. With picker code "+91",
        // "+919876543210" becomes "9876543210", and saveCheckoutData joins the code back on later.
        if (phone.contains(code)) {
            phone = phone.replace(code, "")
        }
        binding.edtPhoneNumber.setHint(
            AnalyticsTracker.getInstance().getLabel(
                StringIds.enter_phone_number,
                "enter_phone_number"
            )
        )
        binding.edtPhoneNumber.setText(phone)
        binding.edtPhoneNumber.setEnabled(false)
        binding.countryCodePicker.setEnabled(false)
    }

    private fun setupStateField() {
        // Recurring non-guests never see a state field. saveCheckoutData saves the outside-India
        // label for them instead.
        if (isRecurring && !isGuest) {
            binding.stateLayout.setVisibility(View.GONE)
            return
        }
        // The field is shown for INR currency, or for a guest whose session country is "IN". Every
        // other case hides it and returns before the adapter and watcher are attached.
        if ((currencyCode == "INR") || (isGuest && mSessionUtility.getCountryCode() == "IN")) {
            binding.stateLayout.setVisibility(View.VISIBLE)
        } else {
            if (isGuest) {
                binding.stateLayout.setVisibility(View.GONE)
                return
            } else {
                binding.stateLayout.setVisibility(View.GONE)
                return
            }
        }
        val states: MutableList<String> = ArrayList()
        val stateArray = resources.getStringArray(ArrayIds.state_list)
        states.addAll(mutableListOf(*stateArray))
        // The outside-India choice is inserted second in the dropdown, so entry 0 stays first. The
        // resource array itself is not changed.
        states.add(1, "Outside India")
        val adapter = ArrayAdapter(
            requireActivity(),
            LayoutIds.item_field_list_item,
            states.toTypedArray()
        )
        if (binding.stateActv != null) binding.stateActv.setAdapter(adapter)
        binding.stateActv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateContinueButton()
            }
        })
        // The false argument sets the text without filtering, so the dropdown does not pop open on
        // setup. The default is entry 0, which getStateIndex scores as 0, so validateCheckoutForm
        // rejects it until the user picks a state.
        binding.stateActv.setText(states[0], false)
        // A non-empty stored "gstState" replaces the default and locks the field. An empty stored
        // value keeps the default and leaves it editable.
        if (userJson?.has("gstState") == true) {
            val gstState = if (userJson != null) userJson?.getString("gstState") else null
            if (gstState == null || gstState.length === 0) return
            binding.stateActv.setText(userJson?.getString("gstState"))
            binding.stateActv.setEnabled(false)
        }
    }

    /**
     * A plus sign anywhere in the input yields exactly one leading plus. For example, "+91 98765
     * 43210" becomes "+919876543210" and "98765 43210" becomes "9876543210".
     */
    fun normalizePhone(phone: String): String {
        // Remove spaces and '+' signs
        var clean = phone.replace(" ", "").replace("+", "")
        // Put a single '+' in front if the input had one
        if (phone.contains("+")) {
            clean = "+$clean"
        }
        return clean
    }

    private fun saveCheckoutData() {
        // The picker's dial code is joined to the raw field text, which is not normalised. "+91"
        // and "98765 43210" give "+9198765 43210".
        val phone: String = binding.countryCodePicker.getSelectedCountryCodeWithPlus() + binding.edtPhoneNumber.getText()
        (requireActivity() as OrderDetailsActivity).setPhone(
            phone
        )
        userJson?.put("phone", phone)
        checkoutData.put("phone", phone)
        userJson?.put("fname", binding.edtName.getText().toString())
        checkoutData.put("fname", binding.edtName.getText().toString())
        // PAN and its date are copied only while the PAN field is visible, the same visibility
        // test updateContinueButton uses.
        if (binding.edtPan.getVisibility() == View.VISIBLE) {
            (requireActivity() as OrderDetailsActivity).setPan(
                binding.edtPan.getText().toString().trim()
            )
            (requireActivity() as OrderDetailsActivity).setPanDate(
                binding.dateText.getText().toString().trim()
            )
        }
        // GST values reach the activity only when the box is checked, and setGstEnabled(true) is
        // called only on that path.
        if (binding.gstCheckbox.isChecked()) {
            val gstData = JSONObject()
            gstData.put(
                "gstin",
                binding.gstinNumber.getText().toString().trim()
            )
            gstData.put(
                "gstcompany",
                binding.gstinName.getText().toString().trim()
            )
            gstData.put(
                "gstaddress",
                binding.gstinAddress.getText()
                    .toString()
                    .trim()
            )
            (requireActivity() as OrderDetailsActivity).setGstin(
                binding.gstinNumber.getText().toString().trim()
            )
            (requireActivity() as OrderDetailsActivity).setGstCompany(
                binding.gstinName.getText().toString().trim()
            )
            (requireActivity() as OrderDetailsActivity).setGstAddress(
                binding.gstinAddress.getText()
                    .toString()
                    .trim()
            )
            (requireActivity() as OrderDetailsActivity).setGstEnabled(true)
        }
        (requireActivity() as OrderDetailsActivity).setName(binding.edtName.getText().toString())
        (requireActivity() as OrderDetailsActivity).setName(binding.edtName.getText().toString())
        (requireActivity() as OrderDetailsActivity).setEmail(
            binding.edtEmail.getText().toString()
        )
        (requireActivity() as OrderDetailsActivity).setState(
            if (isRecurring && !isGuest) outsideIndiaLabel else binding.stateActv.getText()
                .toString()
        )
        // Guests outside India always save the outside-India label, overriding whatever setState
        // received just above, because their state field is hidden.
        if (isGuest) {
            if (mSessionUtility.getCountryCode() != "IN") {
                (requireActivity() as OrderDetailsActivity).setState(outsideIndiaLabel)
            }
        }
        // Reads the state back from the activity so that checkoutData and the profile get the
        // final value after any override. An empty or null state leaves "gstState" unset.
        val eState: String? = (requireActivity() as OrderDetailsActivity).getState()
        if (eState != null && eState.length !== 0) {
            checkoutData.put(
                "gstState",
                (requireActivity() as OrderDetailsActivity).getState()
            )
            userJson?.put(
                "gstState",
                (requireActivity() as OrderDetailsActivity).getState()
            )
        }
        checkoutData.put("checkout", true)
    }
    
    /**
     * saveCheckoutData must run first, because UpdateProfileTask sends the checkoutData it builds.
     * Logged-in users save the updated profile locally and wait for the server call before payment
     * starts. Everyone else starts payment immediately.
     */
    fun submitCheckout() {
        saveCheckoutData()
        if (mSessionUtility.isLoggedIn()) {
            mSessionUtility.setUserProfile(userJson.toString())
            UpdateProfileTask().execute()
        } else {
            (requireActivity() as OrderDetailsActivity).startPayment()
        }
    }


    /**
     * Recomputes the host's continue button from the current field values each time it is called.
     * PAN and GST start out "blank", meaning not required. They count as required only when the
     * PAN field is visible or the GST box is checked, and then PAN needs a valid number plus a
     * date, and GST needs isGstValid. Guests outside India need only a non-empty name and email.
     * Guests in India need a name, a valid ten-character phone, a non-empty state and any required
     * PAN and GST. Non-guests need a non-empty name and phone, plus a non-empty state when the
     * state field is visible.
     */
    fun updateContinueButton() {
        var isPanValid = false
        var isPanBlank = true
        var isPanFilled = false
        var isDateFilled = false
        var isGstValid = false
        var isGstBlank = true
        // GST counts as required only when the feature is on and the box is checked. This mirrors
        // the first check inside isGstValid.
        if (mSessionUtility.isFeatureEnabled("invoiceUserGSTSupport") && binding.gstCheckbox.isChecked) {
            isGstValid = isGstValid()
            isGstBlank = false
        }
        if (binding.edtPan.getVisibility() == View.VISIBLE) {
            val pan = binding.edtPan.getText()
                .toString()
                .trim()
            isPanFilled = pan.length > 0
            isPanValid = isPanFilled && Validator.isValidPan(pan)
            isDateFilled = binding.dateText.getText().toString().length > 0
            isPanBlank = false
        }

        if (isGuest) {
            if (mSessionUtility.getCountryCode() == "IN") {
                val phoneValid = isPhoneValid()
                val phone = binding.edtPhoneNumber.getText().toString()
                // An empty phone shows no error, but phoneValid is still false, so the button
                // stays disabled.
                if (phone.trim().length !== 0) {
                    if (phoneValid) binding.phoneError.setVisibility(View.GONE) else {
                        binding.phoneError.setText("Please enter a valid phone number")
                        binding.phoneError.setVisibility(View.VISIBLE)
                        binding.edtPhoneNumber.setEnabled(true)
                    }
                }
                if (binding.edtName.getText().toString().length !== 0 && (isPanBlank || (isPanValid && isDateFilled))) if (phoneValid) {
                    val state = binding.stateActv.getText().toString()
                    if (state.length !== 0 && (isGstBlank || isGstValid)) {
                        (getActivity() as OrderDetailsActivity).setContinueEnabled(true)
                        return
                    }
                }

                (getActivity() as OrderDetailsActivity).setContinueEnabled(false)
                return
            } else {

                if (binding.edtName.getText().toString()
                        .length !== 0 && binding.edtEmail.getText().toString().length !== 0
                ) {
                    (getActivity() as OrderDetailsActivity).setContinueEnabled(true)
                    return
                }
                (getActivity() as OrderDetailsActivity).setContinueEnabled(false)
                return
            }
        }
        // The checked and unchecked GST branches apply the same conditions. The difference comes
        // from isGstBlank, which was set above.
        if (binding.gstCheckbox.isChecked()) {
            if (binding.stateLayout.getVisibility() == View.VISIBLE) {
                if (binding.edtName.getText().toString()
                        .length !== 0 && binding.edtPhoneNumber.getText().toString().length !== 0
                ) {
                    val state = binding.stateActv.getText().toString()
                    if (state.length !== 0 && (isPanBlank || (isPanValid && isDateFilled))
                        && (isGstBlank || isGstValid)
                    ) {
                        (getActivity() as OrderDetailsActivity).setContinueEnabled(true)
                        return
                    }
                }
                (getActivity() as OrderDetailsActivity).setContinueEnabled(false)
                return
            } else {
                (getActivity() as OrderDetailsActivity).setContinueEnabled(false)
                // The button is disabled first, and each missing requirement returns early. It is
                // enabled only when every check passes.
                if (binding.edtName.getText().toString().length === 0) return
                if (binding.edtPhoneNumber.getText().toString().length === 0) return
                if (!(isPanBlank || (isPanValid && isDateFilled))) return
                if (!(isGstBlank || isGstValid)) return
                (getActivity() as OrderDetailsActivity).setContinueEnabled(true)
            }
        } else {
            if (binding.stateLayout.getVisibility() == View.VISIBLE) {
                if (binding.edtName.getText().toString()
                        .length !== 0 && binding.edtPhoneNumber.getText().toString().length !== 0
                ) {
                    val state = binding.stateActv.getText().toString()
                    if (state.length !== 0 && (isPanBlank || (isPanValid && isDateFilled))
                        && (isGstBlank || isGstValid)
                    ) {
                        (getActivity() as OrderDetailsActivity).setContinueEnabled(true)
                        return
                    }
                }
                (getActivity() as OrderDetailsActivity).setContinueEnabled(false)
            } else {
                (getActivity() as OrderDetailsActivity).setContinueEnabled(false)
                if (binding.edtName.getText().toString().length === 0) return
                if (binding.edtPhoneNumber.getText().toString().length === 0) return
                if (!(isPanBlank || (isPanValid && isDateFilled))) return
                if (!(isGstBlank || isGstValid)) return
                (getActivity() as OrderDetailsActivity).setContinueEnabled(true)
            }
        }
    }
    
    /**
     * Checks run in a fixed order: guest email, non-guest email, non-guest phone, Indian guest
     * phone, then state. The first failure shows one alert and returns false, so the user sees
     * only one problem at a time. Unlike updateContinueButton, this does not check phone format or
     * name.
     */
    fun validateCheckoutForm(): Boolean {

        // Email rules differ by user type. Guests outside India are checked with Validator,
        // because guests in India have no email field. Non-guests are checked with
        // AppUtils.isValidEmail.
        if (!Validator.isValidEmail(binding.edtEmail.getText().toString()) && isGuest) {
            // Guests in India skip this alert even with an invalid email, because their email
            // field is hidden.
            if (mSessionUtility.getCountryCode() != "IN") {
                AppUtils.showAlert(
                    requireActivity(),
                    AnalyticsTracker.getInstance().getLabel(StringIds.error, "error"),
                    AnalyticsTracker.getInstance().getLabel(
                        StringIds.valid_email_id_alert,
                        "valid_email_id_alert"
                    )
                )
                return false
            }
        }
        if (!AppUtils.isValidEmail(binding.edtEmail.getText().toString()) && !isGuest) {
            AppUtils.showAlert(
                requireActivity(),
                AnalyticsTracker.getInstance().getLabel(StringIds.error, "error"),
                AnalyticsTracker.getInstance().getLabel(
                    StringIds.valid_email_id_alert,
                    "valid_email_id_alert"
                )
            )
            return false
        }
        // The trim treats every character up to and including a space as blank, so a field of only
        // spaces or control characters fails.
        if (binding.edtPhoneNumber.getText().toString()
                .trim { it <= ' ' }.length == 0 && !isGuest
        ) {
            AppUtils.showAlert(
                requireActivity(),
                AnalyticsTracker.getInstance().getLabel(StringIds.error, "error"),
                AnalyticsTracker.getInstance().getLabel(
                    StringIds.valid_phone_number_alert,
                    "valid_phone_number_alert"
                )
            )
            return false
        }

        if (isGuest) {

            if (mSessionUtility.getCountryCode() == "IN") {
                if (binding.edtPhoneNumber.getText().toString()
                        .trim { it <= ' ' }.length == 0
                ) {
                    AppUtils.showAlert(
                        requireActivity(),
                        AnalyticsTracker.getInstance().getLabel(
                            StringIds.error,
                            "error"
                        ),
                        AnalyticsTracker.getInstance().getLabel(
                            StringIds.valid_phone_number_alert,
                            "valid_phone_number_alert"
                        )
                    )
                    return false
                }
            }
        }


        // The state is checked only while its field is visible. Both empty text and any text that
        // getStateIndex scores as 0, such as the default first entry, are rejected.
        if (binding.stateLayout.getVisibility() == View.VISIBLE) {
            val state = binding.stateActv.getText().toString()
            if (state.length === 0 || getStateIndex(
                    binding.stateActv.getText().toString()
                ) == 0
            ) {
                AppUtils.showAlert(
                    requireActivity(),
                    AnalyticsTracker.getInstance().getLabel(StringIds.error, "error"),
                    AnalyticsTracker.getInstance().getLabel(
                        StringIds.valid_state_alert,
                        "valid_state_alert"
                    )
                )
                return false
            }
        }


        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val receivedIntent = getArguments()
        // A missing Bundle or key falls back to false.
        isLiveSession = receivedIntent?.getBoolean("isLiveSession", false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is assigned here. Every field and setup method reads it, so none of them may
        // run before onCreateView.
        binding = DataBindingUtil.inflate(
            inflater,
            LayoutIds.fragment_billing_details_checkout_v2,
            container,
            false
        )
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getActivity() as OrderDetailsActivity).binding.headerLayout.setVisibility(View.GONE)
        // The session must be read before setupOptionalFields and the field setup, because those
        // read country, guest status and stored values from it.
        mSessionUtility = SessionUtility.getInstance(requireActivity())
        isGuest = mSessionUtility.isGuest()
        currencyCode = mSessionUtility.getCurrencyCode()

        // The stored profile is parsed only for logged-in users. Otherwise userJson stays null.
        if (mSessionUtility.isLoggedIn()) {
            val user = mSessionUtility.getProfileJson()
            userJson = JSONObject(user)
        }

        isRecurring = mSessionUtility.getConfigString("recurSubscriptionPlan2").equals(
            "true",
            true
        )
        setupOptionalFields()

        if (isGuest) {
            setCountryFromSession()
        }

        // Guests in India see name, phone and state but no email. Guests elsewhere see name and
        // email only, with phone and state hidden. Non-guests get all four fields.
        if (isGuest) {
            if (mSessionUtility.getCountryCode() == "IN") {
                setupNameField()
                setupPhoneField()
                setupStateField()

                binding.emailLayout.setVisibility(View.GONE)
                binding.edtEmail.setVisibility(View.GONE)
            } else {
                setupNameField()
                setupEmailField()

                binding.phoneLabel.setVisibility(View.GONE)
                binding.phoneLayout.setVisibility(View.GONE)
                binding.edtPhoneNumber.setVisibility(View.GONE)
                binding.stateLayout.setVisibility(View.GONE)
            }
        } else {
            setupNameField()
            setupEmailField()
            setupStateField()
            setupPhoneField()
        }

        // GST setup runs for every user type. setupGstUi itself decides whether the section is
        // shown.
        setupGstUi()


        // The guest phone watcher works in onTextChanged and acts only when the session country is
        // "IN".
        if (isGuest) {

            binding.edtPhoneNumber.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    if (mSessionUtility.getCountryCode() == "IN") {
                        val phone = normalizePhone(s.toString())

                        // Input longer than ten normalised characters is cut to its first ten and
                        // the cursor moved to the end. Typing "98765432101" gives "9876543210".
                        // Because setText fires this callback again, the second pass sees at most
                        // ten characters and does not trim again.
                        if (phone.length > 10) {
                            binding.edtPhoneNumber.setText(phone.substring(0, 10))
                            binding.edtPhoneNumber.setSelection(10)
                        }

                        if (binding.edtName.getText() != null && binding.edtName.getText().length != 0 &&
                            phone.length == 10 && binding.stateActv.getText() != null && binding.stateActv.getText().length != 0
                        ) {
                            // Nothing to do here; the continue button is updated below
                        }

                        // Shows or hides the phone error on every change, including when the field
                        // is empty. The field is re-enabled on failure so the user can correct it.
                        if (isPhoneValid()) {
                            binding.phoneError.setVisibility(View.GONE)

                        } else {
                            binding.phoneError.setText("Please enter a valid phone number")
                            binding.phoneError.setVisibility(View.VISIBLE)
                            binding.edtPhoneNumber.setEnabled(true)
                        }

                        updateContinueButton()
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }

        // Sets the button's first state once the fields and any prefilled values are in place.
        updateContinueButton()
    }






    /**
     * The response starts with a placeholder code, so if the call throws, the result falls back to
     * that code. doInBackground reports "true" only for status 200. onPostExecute then starts
     * payment or shows a generic error.
     */
    inner class UpdateProfileTask : AsyncTask<Void?, Void?, String>() {
        private var response: ApiResponse? = ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        override fun doInBackground(vararg voids: Void?): String {
            try {
                val params: MutableMap<String, String> = HashMap()
                params.put("userData", checkoutData.toString())
                // Posts the checkout payload under "userData" to the profile endpoint of the
                // analytics user id.
                response =
                    ApiClient.post("/users/" + AnalyticsTracker.getInstance().getUserId() + "/profile", params)

                Log.d(
                    logTag,
                    "UpdateUserProfile: " + response?.statusCode
                        ?.toString() + " : " + response?.body?.toString()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Any code other than 200, including the placeholder left after an exception, gives
            // "false".
            return if (response!!.code() == 200) "true" else "false"
        }

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            // Hides the loader first so that it is cleared on both outcomes.
            LoaderUtility.hide()
            // Does nothing further if the fragment is no longer attached to an
            // OrderDetailsActivity, so neither payment nor the alert runs after the host is gone.
            val activity = getActivity() as? OrderDetailsActivity ?: return
            if (s == "true") {
                activity.startPayment()
            } else {
                AppUtils.showAlert(
                    activity,
                    AnalyticsTracker.getInstance().getLabel(StringIds.error, "error"),
                    AnalyticsTracker.getInstance().getLabel(StringIds.somethingwentwrong, "somethingwentwrong")
                )
            }
        }
    }
}
