/*
 * Debounces edits in a text field: each change cancels the pending callback, and afterTextChanged
 * schedules a new one for 1000 ms later on the main looper. onDebounced therefore fires only after
 * a one-second pause in typing, and it receives no text.
 */
package app.attachment

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log

class SearchTextWatcher(private val listener: SearchCallback) : TextWatcher {
    private val handler = Handler(Looper.getMainLooper())
    private val delayMillis: Long = 1000
    private var pendingRunnable: Runnable? = null
    private var lastText: String = ""

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // Remove the previous callback if the user is still typing
        pendingRunnable?.let { handler.removeCallbacks(it) }
        Log.e("search_afterTextChanged", charSequence.toString())
    }

    override fun afterTextChanged(editable: Editable) {
        Log.e("search_afterTextChanged", editable.toString())
        // onTextChanged runs before afterTextChanged for the same edit, so the old runnable is
        // removed before this one replaces it. Typing at 0 ms and again at 400 ms gives a single
        // callback at 1400 ms.
        pendingRunnable = Runnable { listener.onDebounced() }
        handler.postDelayed(pendingRunnable!!, delayMillis)
    }

    interface SearchCallback {
        fun onDebounced()
    }
}
