/*
 * Tells DiffUtil which LanguageOptionModel rows match, using plain equality for both checks.
 */
package app.adapters

import androidx.recyclerview.widget.DiffUtil
import com.galridex.reader.models.LanguageOptionModel

/**
 * Provides the difference calculation for [LanguageOptionModel] instances.
 *
 */
class LanguageOptionDiffCallback : DiffUtil.ItemCallback<LanguageOptionModel>() {
    /**
     * Any changed field makes the items differ, so an edited option is removed and reinserted
     * rather than updated in place.
     */
    override fun areItemsTheSame(oldItem: LanguageOptionModel, newItem: LanguageOptionModel): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: LanguageOptionModel, newItem: LanguageOptionModel): Boolean {
        return oldItem == newItem
    }
}
