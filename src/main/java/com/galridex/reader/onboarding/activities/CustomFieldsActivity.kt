package com.galridex.reader.onboarding.activities

import android.content.SharedPreferences
import android.text.Editable
import android.text.TextWatcher
import com.galridex.reader.onboarding.mvi.models.UserProfileField
import databinding.ProfilePhoneFieldBinding
import databinding.ProfileTextFieldBinding
import javax.inject.Inject
import kotlinx.coroutines.cancelChildren
import org.json.JSONObject

class CustomFieldsActivity : BaseActivity2(), kotlinx.coroutines.CoroutineScope,
    IpInfoRepository.IpInfoCallback {

    private lateinit var binding: ProfilePhoneFieldBinding

    private lateinit var field: UserProfileField

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Companion fields are shared by every instance and last for the whole process.
     */
    companion object {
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
        return book.value().isNotEmpty()
    }

    /**
     * Writes the phone field into the shared user JSON after every edit.
     */
    class PhoneFieldWatcher(
        binding: ProfilePhoneFieldBinding,
        activity: CustomFieldsActivity,
        fields: UserProfileField
    ) : TextWatcher {

        private val binding: ProfilePhoneFieldBinding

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
