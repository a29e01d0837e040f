package app.attachment

import android.Manifest

/** The per-media read permissions of API 33 and up. */
object MediaPermissions {
    fun imagesPermission(): String = Manifest.permission.READ_MEDIA_IMAGES

    fun videoPermission(): String = Manifest.permission.READ_MEDIA_VIDEO

    fun audioPermission(): String = Manifest.permission.READ_MEDIA_AUDIO
}
