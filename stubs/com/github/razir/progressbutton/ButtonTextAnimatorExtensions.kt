// Stand-in for the progressbutton library (com.github.razir.progressbutton, not served by the registry):
// fades a button's new text in when its text changes.
@file:JvmName("ButtonTextAnimatorExtensionsKt")
package com.github.razir.progressbutton

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class TextChangeAnimatorParams {
    var fadeInMills: Long = 150
}

@JvmOverloads
fun TextView.attachTextChangeAnimator(params: TextChangeAnimatorParams.() -> Unit = {}) {
    val options = TextChangeAnimatorParams().apply(params)
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            alpha = 0f
            animate().alpha(1f).setDuration(options.fadeInMills).start()
        }
    })
}
