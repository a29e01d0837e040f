package app.adapters

import com.galridex.reader.models.LanguageOptionModel

/**
 * Handles click events for a [LanguageOptionModel].
 *
 * @param listener is a callback function that takes a [LanguageOptionModel] and a position of type [Int].
 */
class LanguageOptionClickListener(private val listener: (LanguageOptionModel, Int) -> Unit) {
    /**
     * Passes the tapped item and the row position it was bound with straight through to the
     * wrapped callback.
     */
    fun onClick(item: LanguageOptionModel, position: Int) = listener(item, position)
}
