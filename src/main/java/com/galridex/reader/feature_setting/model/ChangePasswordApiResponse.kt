/*
 * Holds a password-change reply's status and message, both possibly null.
 */
package com.galridex.reader.feature_setting.model

data class ChangePasswordApiResponse(
    val status: String?,
    val message: String?
)
