package payment

/**
 * Told which option the user chose in the payment options sheet: true for the first option
 * (Google Play billing), false for the second (paying the organisation's gateway directly).
 */
interface PaymentCallback {
    fun onPaymentOptionSelected(isFirstOption: Boolean)
}
