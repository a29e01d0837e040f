/*
 * Stores ints in the private zm_preferences file, written asynchronously by apply.
 */
package us.zoom.libtools.storage

import android.content.Context
import us.zoom.libtools.ZmBaseApplication

/** The program's shared preferences. */
object PreferenceUtil {
    @JvmStatic
    fun saveIntValue(key: String, value: Int) {
        // With no application context, the write is skipped.
        ZmBaseApplication.a()?.getSharedPreferences("zm_preferences", Context.MODE_PRIVATE)?.edit()?.putInt(key, value)?.apply()
    }
}
