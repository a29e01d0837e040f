package app.community.fragments

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import app.base.TagUtils
import kotlin.jvm.internal.Ref

class MentionTextWatcher(
    private val previousTextLength: Ref.IntRef,
    private val currentTextLength: Ref.IntRef,
    private val fragment: MessageFragment
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        currentTextLength.element = s?.length ?: 0
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        Log.d(TagUtils.tagOf(this), "beforeTextChanged: ")
        // Length before the edit; onTextChanged compares it with the new length to detect a
        // deletion.
        previousTextLength.element = s?.length ?: 0
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Any exception, including index errors from the substring calls, is printed and swallowed
        // so typing continues.
        try {

            currentTextLength.element = s?.length ?: 0
            // A shorter text counts as a deletion and is reported with the current selection end.
            if (previousTextLength.element > currentTextLength.element) {
                fragment.mentionsFragment?.onTextDeletion(fragment.binding.etMessage.selectionEnd)
            }
            // Deletion handling above runs even while changes are suppressed; everything below is
            // skipped.
            if (MentionsFragment.isTextChangeSuppressed()) return
            Log.d(TagUtils.tagOf(this), "onTextChanged: $s")
            var startingIndexTxt: String = ""
            // Guards the index read, since start can equal the length after deleting at the end.
            if ((s?.length ?: 0) > start) {
                startingIndexTxt = s.toString()[start].toString()
            }
            Log.d(TagUtils.tagOf(this), "onTextChanged: startIndex $start : $startingIndexTxt")
            val text = fragment.binding.etMessage.text.toString()


            fragment.updateSendButtonState()

            // An '@' starts a mention when it is the only character or follows a space
            if ((text.length > start && text[start] == '@') && (text.length == 1 ||
                        ((text.length > start - 1) && text[start - 1] == ' '))
            ) {
                fragment.mentionsFragment?.setMentionPending(true);
                fragment.mentionsFragment?.setCursorPosition(start);
                Log.d(
                    TagUtils.tagOf(this),
                    "onTextChanged: @ searching ${fragment.mentionsFragment?.isMentionPending()}"
                )
            }

            fragment.mentionsFragment?.let {
                if (it.isMentionPending()) {
                    // Search text runs from the stored '@' position to one past start, capped at
                    // the length; '@ab' with the '@' at 0 and start 2 gives '@ab'.
                    var endCursor = start
                    if (endCursor + 1 <= text.length) {
                        endCursor += 1
                    }
                    Log.d(
                        TagUtils.tagOf(this),
                        "onTextChanged: search index ${it.getCursorPosition()} : ${
                            text.substring(
                                it.getCursorPosition(),
                                endCursor
                            )
                        }"
                    )
                    it.onTextChanged(text.substring(it.getCursorPosition(), endCursor));
                }
            }
            if (fragment.binding.etMessage.text == null || fragment.binding.etMessage.text.length == 0) {
                fragment.binding.previewLayout.visibility = View.GONE
            }
            fragment.processLinkPreviews()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
