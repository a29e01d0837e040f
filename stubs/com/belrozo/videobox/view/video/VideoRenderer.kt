// Stand-in for the meeting engine's native video renderer (not available): a plain black view
// that keeps the streams it is given and draws no video.
package com.belrozo.videobox.view.video

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.lifecycle.LifecycleOwner

open class VideoRenderer(context: Context) : View(context) {

    enum class Type { BaseVideo, StripeVideo, GalleryVideo }

    var type: Type = Type.BaseVideo
        private set
    var lifecycleOwner: LifecycleOwner? = null
        private set
    var isRunning: Boolean = false
        private set

    init {
        setBackgroundColor(Color.BLACK)
    }

    fun init(context: Context, type: Type, transparent: Boolean, onTop: Boolean) {
        this.type = type
        isRunning = true
    }

    fun bindLifecycle(owner: LifecycleOwner) {
        lifecycleOwner = owner
    }

    fun stopRunning(clear: Boolean) {
        isRunning = false
    }
}
