package components

import android.content.Context

/** Handed to the community session at start; holds the app that started it. */
class SessionListener(val context: Context)
