// Stand-in for the progressbutton library (com.github.razir.progressbutton, not served by the registry):
// a button shows a spinning circle in place of its text while work runs, and gets its text back after.
@file:JvmName("DrawableButtonExtensionsKt")
package com.github.razir.progressbutton

import android.widget.TextView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

class ProgressParams {
    var progressColor: Int? = null
    var gravity: Int = DrawableButton.GRAVITY_TEXT_END
}

object DrawableButton {
    const val GRAVITY_TEXT_END = 1
    const val GRAVITY_CENTER = 2
}

fun TextView.showProgress(params: ProgressParams.() -> Unit) {
    val options = ProgressParams().apply(params)
    val circle = CircularProgressDrawable(context).apply {
        setStyle(CircularProgressDrawable.DEFAULT)
        options.progressColor?.let { setColorSchemeColors(it) }
        val size = (textSize * 1.5f).toInt()
        setBounds(0, 0, size, size)
        start()
    }
    if (options.gravity == DrawableButton.GRAVITY_CENTER) text = ""
    setCompoundDrawables(null, null, circle, null)
}

fun TextView.hideProgress(newText: String?) {
    compoundDrawables.filterIsInstance<CircularProgressDrawable>().forEach { it.stop() }
    setCompoundDrawables(null, null, null, null)
    text = newText
}
