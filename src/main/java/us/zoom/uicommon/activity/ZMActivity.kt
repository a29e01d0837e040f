/*
 * Tracks this process's live activities in a shared companion list: each activity adds itself on
 * create, becomes the front one on resume, and removes itself on destroy.
 */
package us.zoom.uicommon.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import us.zoom.libtools.ZmBaseApplication

/** Base activity that keeps the stack of this process's activities, oldest first. */
open class ZMActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the application's shared context on every create.
        ZmBaseApplication.context = applicationContext
        stack += this
    }

    override fun onResume() {
        super.onResume()
        front = this
    }

    override fun onDestroy() {
        stack -= this
        if (front === this) front = null
        super.onDestroy()
    }

    companion object {
        private val stack = mutableListOf<ZMActivity>()
        private var front: ZMActivity? = null

        @JvmStatic fun getInProcessActivityCountInStack(): Int = stack.size
        @JvmStatic fun getInProcessActivityInStackAt(index: Int): ZMActivity? = stack.getOrNull(index)
        /**
         * Falls back to the newest activity in the stack when no front activity is recorded, for
         * example after the front one was destroyed.
         */
        @JvmStatic fun getFrontActivity(): ZMActivity? = front ?: stack.lastOrNull()
    }
}
