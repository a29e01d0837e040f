/*
 * Gson fills users from the JSON "users" array; if that array is missing, users stays null.
 */
package blocked

import com.google.gson.annotations.SerializedName

data class BlockedUserList(
    @SerializedName("users") val users: List<String>? = null
)
