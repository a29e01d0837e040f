package com.galridex.reader.onboarding.mvi.models

/**
 * One field of the org's profile form: its key in the user JSON, label, type (text, number, date,
 * list, phone, radio, image) with the choices of a list or radio, and when it is asked for.
 */
data class UserProfileField(
    val key: String? = null,
    var label: String? = null,
    val type: String? = null,
    val required: Boolean? = null,
    val values: List<String>? = null,
    val isActive: Boolean? = true,
    val forCheckout: Boolean? = null,
    val showInSignup: Boolean? = null,
    val value: String? = null,
    /** Whether the user may change the field (billing form); null means yes. */
    val isEnabled: Boolean? = null
) {
    fun fieldKey(): String? = key

    /** The value the user's profile already holds for this field. */
    fun currentValue(): String? = value
}
