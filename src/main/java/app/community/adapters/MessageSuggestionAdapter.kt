/*
 * Lists suggested message texts inside MessageSuggestionsDialog. Tapping one closes the dialog,
 * copies the text into MessageFragment's message input and hides the fragment's suggestions view.
 */
package app.community.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.community.fragments.MessageFragment
import app.community.fragments.MessageSuggestionsDialog
import bindings.ItemSuggestionBinding

class MessageSuggestionAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    private val dialogFragment: MessageSuggestionsDialog,
    private val suggestions: ArrayList<String>
) : RecyclerView.Adapter<MessageSuggestionAdapter.ViewHolder>() {

    private val TAG = "MessageSuggestionAdapter"

    class ViewHolder(val binding: ItemSuggestionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSuggestionBinding.inflate(LayoutInflater.from(activity), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return suggestions.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        // Each row shows suggestions[position] exactly as stored.
        val message = suggestions[position]

        holder.binding.txtSuggestion.text = message

        // The listener is set on the text view and captures this row's string, so a recycled
        // holder always acts on the text it currently shows.
        holder.binding.txtSuggestion.setOnClickListener { view ->
            onItemClick(message, view)
        }
    }

    /**
     * Order matters: dismiss the dialog, replace whatever the user had typed with the suggestion,
     * then hide the suggestions view.
     */
    private fun onItemClick(suggestion: String, view: View) {
        dialogFragment.dismiss()
        
        // Put the clicked suggestion into the fragment's text field
        messageFragment.binding?.messageInput?.setText(suggestion)
        
        // Hide the suggestions view after selection
        messageFragment.binding?.suggestionsView!!.visibility = View.GONE
    }
}
