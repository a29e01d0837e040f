// Stand-in for the progressbutton library (com.github.razir.progressbutton, not served by the registry):
// ties a button's spinner to the screen's life, stopping it when the screen is destroyed.
@file:JvmName("ProgressButtonHolderKt")
package com.github.razir.progressbutton

import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

fun LifecycleOwner.bindProgressButton(button: TextView) {
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            button.hideProgress(button.text?.toString())
        }
    })
}
