package com.galridex.reader.utility

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a second tap within a second, so a form is not sent twice. */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < 1000) return@setOnClickListener
        lastClick = now
        onSafeClick(it)
    }
}
