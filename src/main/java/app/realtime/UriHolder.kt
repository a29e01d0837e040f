/*
 * Wraps an android.net.Uri, exposed unchanged through the read-only uri property.
 */
package app.realtime

import android.net.Uri

class UriHolder(inner: Uri) {
    val uri = inner
}
