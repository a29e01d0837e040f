/*
 * Wraps a nullable Context to reach its Application and to name resource ids, giving the id's
 * digits when no resource matches.
 */
package app.context

import android.app.Application
import android.content.Context
import android.content.res.Resources

class AppContextHolder(val context: Context?) {
    fun getApplication(): Application? =
        context?.applicationContext as? Application

    fun getResourceName2(id: Int): String {
        return try {
            // A null context throws here, because only NotFoundException falls back to the id.
            context!!.getResources().getResourceName(id)
        } catch (_: Resources.NotFoundException) {
            return id.toString()
        }
    }
}
