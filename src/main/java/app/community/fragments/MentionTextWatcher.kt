/*
 * Tracks edits in the message input to drive mentions, the send button and link previews. It
 * writes text lengths into shared IntRefs, and a drop in length is reported to the mentions
 * fragment as a deletion. An '@' at the start or after a space opens a mention, and each later
 * edit sends the text from that '@' to just past the edit as a search query. Any exception in
 * onTextChanged is printed and the edit carries on.
 */
package app.community.fragments

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import common.LogTag
import kotlin.jvm.internal.Ref

class MentionTextWatcher(
    private val previousTextLength: Ref.IntRef,
    private val currentTextLength: Ref.IntRef,
    private val fragment: MessageFragment
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // Runs after onTextChanged and overwrites the same current length once the edit is
        // applied.
        currentTextLength.element = s?.length ?: 0
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        Log.d(LogTag.tagOf(this), "beforeTextChanged: ")
        previousTextLength.element = s?.length ?: 0
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        try {

            currentTextLength.element = s?.length ?: 0
            // A shorter text means characters were removed; "hello" (5) becoming "hell" (4)
            // reports a deletion at the cursor's selection end.
            if (previousTextLength.element > currentTextLength.element) {
                fragment.mentionsFragment?.onTextDeletion(fragment.binding.messageInput.selectionEnd)
            }
            // While the mentions fragment is updating, deletions are still reported but mention
            // search and preview handling are skipped.
            if (MentionsFragment.isUpdating()) return
            Log.d(LogTag.tagOf(this), "onTextChanged: $s")
            var startingIndexTxt: String = ""
            // The guard avoids reading past the end, as when start equals the length after a
            // deletion at the end.
            if ((s?.length ?: 0) > start) {
                startingIndexTxt = s.toString()[start].toString()
            }
            Log.d(LogTag.tagOf(this), "onTextChanged: startIndex $start : $startingIndexTxt")
            val text = fragment.binding.messageInput.text.toString()


            // The send button is refreshed on every edit that gets past the updating check.
            fragment.updateSendButtonState()

            // An '@' starts a mention when it is the first character or follows a space
            if ((text.length > start && text[start] == '@') && (text.length == 1 || start == 0 ||
                        ((text.length > start - 1) && text[start - 1] == ' '))
            ) {
                // In "hi @", start is 3, text[3] is '@' and text[2] is a space, so a mention opens
                // at cursor position 3.
                fragment.mentionsFragment?.mentionPending = true
                fragment.mentionsFragment?.cursorPosition = start
                Log.d(
                    LogTag.tagOf(this),
                    "onTextChanged: @ searching ${fragment.mentionsFragment?.mentionPending}"
                )
            }

            fragment.mentionsFragment?.let {
                if (it.mentionPending) {
                    // The query ends one past start when that fits; typing 'n' at index 5 of "hi
                    // @an" with the mention at 3 searches "@an".
                    var endCursor = start
                    if (endCursor + 1 <= text.length) {
                        endCursor += 1
                    }
                    Log.d(
                        LogTag.tagOf(this),
                        "onTextChanged: search index ${it.cursorPosition} : ${
                            text.substring(
                                it.cursorPosition,
                                endCursor
                            )
                        }"
                    )
                    // If cursorPosition is beyond endCursor, substring throws, and the catch below
                    // absorbs it.
                    it.onTextChanged(text.substring(it.cursorPosition, endCursor));
                }
            }
            // Once the input is empty, the link preview area is hidden.
            if (fragment.binding.messageInput.text == null || fragment.binding.messageInput.text.length == 0) {
                fragment.binding.previewLayout.visibility = View.GONE
            }
            fragment.processLinkPreviews()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
