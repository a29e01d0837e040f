/*
 * Fills a RecyclerView with outcome rows, each showing an icon glyph, a title and a description.
 * The view holder reads the outcome list and the icon map from the adapter at bind time, so
 * reassigning either public property shows up on rows bound after that. Icon names are looked up
 * as keys in the map to get the text placed in the icon view.
 */
package app.livesessions.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemOutcomeBinding
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.models.Outcome

class OutcomeAdapter(
    private val activity: LiveSessionsLandingPageActivity,
    var icomoon: HashMap<String, String>,
    var outcomes: ArrayList<Outcome>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // A null outcome list gives zero rows.
        return outcomes?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        val view =
            ItemOutcomeBinding.inflate(
                inflater,
                parent,
                false
            )

        // The holder keeps the adapter itself so it can read the current list and map when
        // binding.
        return OutcomeViewHolder(activity, this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates OutcomeViewHolder.
        val outcomeViewHolder = holder as OutcomeViewHolder
        outcomeViewHolder.bind(position)
    }

    class OutcomeViewHolder(
        private val activity: LiveSessionsLandingPageActivity,
        private val adapter: OutcomeAdapter, private val binding: ItemOutcomeBinding
    ) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            // If the list is null here, apply is skipped and the row keeps whatever it showed
            // before.
            val outcome = adapter.outcomes?.get(position)
            outcome?.apply {
                // Unknown or missing icons fall back to the calendar glyph
                if (outcome.icon.isNullOrEmpty() || !adapter.icomoon.containsKey(outcome.icon)) {
                    // If the map also lacks the calendar key, the icon text is set to null.
                    binding.tvIcon.text = adapter.icomoon["OutlineGeneralCalendar"]
                } else {
                    binding.tvIcon.text = adapter.icomoon[outcome.icon]
                }
                binding.tvTitle.text = outcome.title
                binding.tvDescription.text = outcome.description
            }
        }
    }
}
