package com.galridex.reader.utility

import android.view.View

/** Short view animations of the meeting screens. */
object AnimationUtility {
    /** Pulses [view] twice (grow and shrink back) to draw the eye to the raise-hand button. */
    @JvmStatic
    fun showRaiseHandAnimation(view: View) {
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(PULSE_MS).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(PULSE_MS).withEndAction {
                view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(PULSE_MS).withEndAction {
                    view.animate().scaleX(1f).scaleY(1f).setDuration(PULSE_MS)
                }
            }
        }
    }

    private const val PULSE_MS = 200L
}
