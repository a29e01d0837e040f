/*
 * Counts user-perceived characters with ICU's character break iterator, so a multi-unit emoji
 * counts once.
 */
package app.meeting3

import android.icu.text.BreakIterator

object GraphemeCounter {
    fun String.countGraphemes(): Int {
        val breakIterator = BreakIterator.getCharacterInstance()
        breakIterator.setText(this)

        var count = 0
        while (breakIterator.next() != BreakIterator.DONE) {
            count++
        }
        return count
    }
}
