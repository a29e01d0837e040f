/*
 * Binds Coil's generic view target to an ImageView: drawable reads and writes go straight to the
 * view, and targets that wrap the same view are equal.
 */
package image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.target.GenericViewTarget

internal open class ImageViewTarget(override val view: ImageView) : GenericViewTarget<ImageView>() {
    override var drawable: Drawable?
        get() = view.drawable
        set(value) {
            view.setImageDrawable(value)
        }

    override fun equals(other: Any?) = this === other || other is ImageViewTarget && view == other.view
    override fun hashCode() = view.hashCode()
}
