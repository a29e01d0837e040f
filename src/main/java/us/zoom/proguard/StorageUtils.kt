package us.zoom.proguard

import android.content.Context

object StorageUtils {
    /** The app's external or internal cache folder, made first when [mkdirs] is set; null when there is none. */
    @JvmStatic
    fun getCachePath(context: Context, mkdirs: Boolean, external: Boolean): String? {
        val dir = (if (external) context.externalCacheDir else context.cacheDir) ?: return null
        if (mkdirs) dir.mkdirs()
        return dir.absolutePath
    }
}
