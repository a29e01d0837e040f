package app.attachment

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/** A file path for a picked content uri, so the attachment can be shown and uploaded as a file. */
object UriPathResolver {
    fun getRealPathFromURI(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        // Document providers don't expose paths: the content is copied into the app's cache.
        var name = "picked_${System.currentTimeMillis()}"
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) {
                val picked = it.getString(0).substringAfterLast('/')
                if (picked.isNotEmpty() && picked != "." && picked != "..") name = picked
            }
        }
        val file = File(context.cacheDir, name)
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        return file.absolutePath
    }
}
