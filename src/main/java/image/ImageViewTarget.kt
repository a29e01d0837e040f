package image

import android.graphics.drawable.Drawable
import android.widget.ImageView

internal open class ImageViewTarget(override val view: ImageView) : ViewTarget() {
    override fun getDrawable(): Drawable? = view.drawable

    override fun setDrawable(value: Drawable?) {
        view.setImageDrawable(value)
    }

    /**
     * Targets wrapping the same view are equal, so hashCode depends on the view alone.
     */
    override fun equals(other: Any?) = this === other || other is ImageViewTarget && view == other.view
    override fun hashCode() = view.hashCode()
}
