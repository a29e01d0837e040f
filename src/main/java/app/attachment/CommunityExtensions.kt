package app.attachment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import com.galridex.reader.R
import com.galridex.reader.community.Member
import com.galridex.reader.utility.SessionUtility

fun Context.showToast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.toast(message: String?) = showToast(message)

/** True when the active network can reach the internet. */
fun Context.isOnline(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/** Opens this app's page in the system settings, where denied permissions can be granted. */
fun Activity.openAppSettings() {
    startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

fun Activity.openPermissionSettings() = openAppSettings()

fun String?.formatMessage(): String? = ChannelUtils.parseMessageText(this)

fun String.formatTime(): String = ChannelUtils.formatTime(this)

fun Member?.getDisplayName(): String = ChannelUtils.getDisplayName(this)

/** The signed-in user's name from the stored profile. */
fun getUserName(context: Context): String =
    SessionUtility.getInstance(context).getUserJson().optString("name")

private val avatarColors = arrayOf(
    R.color.community_avatar_text_1 to R.color.community_avatar_bg_1,
    R.color.community_avatar_text_2 to R.color.community_avatar_bg_2,
    R.color.community_avatar_text_3 to R.color.community_avatar_bg_3,
    R.color.community_avatar_text_4 to R.color.community_avatar_bg_4
)

/** A text and background colour resource pair for an avatar, the same for the same hash. */
fun colorPairFor(hash: Int): Pair<Int, Int> = avatarColors[Math.floorMod(hash, avatarColors.size)]

fun firstLetter(name: String): String = name.trim().take(1)

fun dp(value: Float): Float = value * Resources.getSystem().displayMetrics.density
