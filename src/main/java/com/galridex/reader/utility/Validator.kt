package com.galridex.reader.utility

import android.util.Patterns

/** Checks of what a user types in a form: email addresses and phone numbers. */
object Validator {

    @JvmStatic
    fun getInstance(): Validator = this

    @JvmStatic
    fun isValidEmail(email: CharSequence?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** A phone number of 7 to 15 digits, with an optional leading "+". */
    /** An Indian PAN: five letters, four digits and a letter, such as ABCDE1234F. */
    @JvmStatic
    fun isValidPan(pan: CharSequence?): Boolean = pan != null && Regex("[A-Z]{5}[0-9]{4}[A-Z]").matches(pan)

    @JvmStatic
    fun isValidPhone(phone: CharSequence?): Boolean =
        phone != null && Regex("\\+?[0-9]{7,15}").matches(phone.trim())
}
