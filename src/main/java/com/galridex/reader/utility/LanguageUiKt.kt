/*
 * Binding adapter that shows the key "def" as "Default language" and any other key unchanged.
 */
package com.galridex.reader.utility

import android.widget.TextView
import androidx.databinding.BindingAdapter

@BindingAdapter("defaultLanguage")
fun setLanguageLabel(textView: TextView, langKey: String) {
    if (langKey == "def") {
        textView.text = "Default language"
    } else {
        textView.text = langKey
    }
}
