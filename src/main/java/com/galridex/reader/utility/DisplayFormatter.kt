package com.galridex.reader.utility

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

/** How a sign-in target is shown to the user: a phone number with "+" in international form, anything else as it is. */
object DisplayFormatter {

    @JvmStatic
    fun format(value: String): String {
        if (!value.startsWith("+")) return value
        val numbers = PhoneNumberUtil.getInstance()
        return try {
            numbers.format(numbers.parse(value, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        } catch (e: NumberParseException) {
            value
        }
    }
}
