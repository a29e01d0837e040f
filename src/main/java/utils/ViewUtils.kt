package utils

import android.content.Context
import android.view.View

/** The UI kit's view helpers in the extension form the grid calls. */
object ViewUtils {
    fun View.show() = AttributeReader.show(this)

    fun View.hide() = AttributeReader.hide(this)

    fun screenOrientation(context: Context): Int = AttributeReader.screenOrientation(context)
}
