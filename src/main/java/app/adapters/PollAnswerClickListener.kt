/*
 * Wraps a lambda so layouts can call it with a tapped option and position.
 */
package app.adapters

import com.galridex.reader.models.PollAnswerOption

class PollAnswerClickListener(private val clickListener: (PollAnswerOption, Int) -> Unit) {
    fun onOptionClick(option: PollAnswerOption, position: Int) = clickListener(option, position)
}
