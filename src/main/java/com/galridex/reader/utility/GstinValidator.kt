package com.galridex.reader.utility

/** Checks an Indian GST number: state code, PAN, entity code, "Z" and the check character. */
object GstinValidator {
    private const val CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private val FORMAT = Regex("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]")

    @JvmStatic
    fun isValid(gstin: String): Boolean {
        val code = gstin.trim().uppercase()
        if (!FORMAT.matches(code)) return false
        var sum = 0
        for (i in 0 until 14) {
            val product = CHARS.indexOf(code[i]) * (if (i % 2 == 0) 1 else 2)
            sum += product / 36 + product % 36
        }
        return code[14] == CHARS[(36 - sum % 36) % 36]
    }
}
