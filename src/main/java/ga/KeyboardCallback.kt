package ga

/** Told when the soft keyboard shows or hides (CourseLandingPageActivity.KeyboardVisibilityListener). */
interface KeyboardCallback {
    fun onKeyboardVisibilityChanged(visible: Boolean)
}
