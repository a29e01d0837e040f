package app.window.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.inputmethodservice.InputMethodService

/**
 * Utility to find UI context - either an Activity or InputMethodService - in the context hierarchy
 * of a given context.
 */
internal object UiContextFinder {
  fun findUiContext(context: Context): Context {
    var currentContext: Context = context
    // Unwraps ContextWrapper layers until an Activity or InputMethodService is found. Each is
    // checked before unwrapping, so the nearest one wins.
    while (currentContext is ContextWrapper) {
      if (currentContext is Activity) {
        return currentContext
      }
      if (currentContext is InputMethodService) {
        return currentContext
      }
      val baseContext = currentContext.baseContext
      if (baseContext == null) {
        // Nothing left to unwrap, so the current context is returned as is.
        return currentContext
      }
      currentContext = baseContext
    }
    // Reached when the chain ends in a context that is not a ContextWrapper.
    throw IllegalArgumentException("Context $context is not a UiContext")
  }
}
