/*
 * Loads an image from an android.resource URI whose first path segment is a numeric resource id,
 * reading from this app's resources or another installed package's. XML resources are inflated as
 * drawables, and vectors are rasterized to the requested size. Other files are opened as raw
 * streams and returned as an encoded ImageSource with the resource density.
 */
package app.image.fetch

import android.content.ContentResolver
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.TypedValue
import android.webkit.MimeTypeMap
import app.image.ImageLoader
import app.image.decode.DataSource
import app.image.decode.ResourceInfo
import app.image.decode.createImageSource
import app.image.request.Options
import app.image.util.DrawableUtils
import app.image.util.getDrawableCompat
import app.image.util.getMimeTypeFromUrl
import app.image.util.getXmlDrawableCompat
import app.image.util.isVector
import app.io.buffer
import app.io.source

internal class AndroidResourceFetcher(
    private val uri: Uri,
    private val options: Options,
) : Fetcher {

    private fun Uri.throwInvalidUri(): Nothing {
        error("Invalid android.resource URI: $this")
    }

    override suspend fun fetch(): FetchResult {
        val packageName = uri.authority?.takeIf { it.isNotBlank() } ?: uri.throwInvalidUri()
        val id = when (val first = uri.pathSegments.firstOrNull()) {
            null -> uri.throwInvalidUri()
            else -> first.toIntOrNull() ?: uri.throwInvalidUri()
        }

        val context = options.context
        val resources = if (packageName == context.packageName) {
            context.resources
        } else {
            // getResourcesForApplication throws NameNotFoundException when the package is not
            // installed.
            context.packageManager.getResourcesForApplication(packageName)
        }

        val value = TypedValue()
        // resolveRefs set to true follows aliases, so value.string holds the final file path.
        resources.getValue(id, value, true)

        // A path such as res/drawable/icon.xml becomes /drawable/icon.xml, whose extension decides
        // the MIME type below.
        val path = value.string.subSequence(value.string.indexOf('/'), value.string.length).toString()
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromUrl(path)
        if (mimeType == "text/xml") {
            // Own-package drawables come straight from the context; drawables from another package
            // need that package's Resources to inflate.
            val drawable = if (packageName == context.packageName) {
                context.getDrawableCompat(id)
            } else {
                context.getXmlDrawableCompat(resources, id)
            }
            val isVector = drawable.isVector
            val finalDrawable = if (isVector) {
                // Vector drawables are rasterized to a bitmap of the requested size.
                val bitmap = DrawableUtils.convertToBitmap(
                    drawable,
                    options.config,
                    options.size,
                    options.scale,
                    options.allowInexactSize,
                )
                BitmapDrawable(context.resources, bitmap)
            } else {
                drawable
            }
            // isSampled is true only for vectors, since they were rendered to a bitmap rather than
            // passed on as inflated.
            return DrawableResult(
                drawable = finalDrawable,
                isSampled = isVector,
                dataSource = DataSource.DISK,
            )
        } else {
            // openRawResource fills rawValue with the resource's density, which ResourceInfo
            // carries along with the package and id.
            val rawValue = TypedValue()
            val source = createImageSource(
                resources.openRawResource(id, rawValue).source().buffer(),
                context,
                ResourceInfo(packageName, id, rawValue.density),
            )
            return ResourceResult(
                dataSource = source,
                mimeType = mimeType,
                dataSource2 = DataSource.DISK,
            )
        }
    }

    class Factory : Fetcher.Factory<Uri> {

        private fun Uri.isAndroidResourceUri(): Boolean {
            return scheme == ContentResolver.SCHEME_ANDROID_RESOURCE
        }

        override fun create(data: Uri, options: Options, imageLoader: ImageLoader): Fetcher? {
            // Any scheme other than android.resource returns null, declining the URI.
            if (!data.isAndroidResourceUri()) return null
            return AndroidResourceFetcher(data, options)
        }
    }

    companion object
}
