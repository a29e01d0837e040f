/*
 * Shows one row per VerticalFilter from a mutable list the adapter exposes. Rows are inflated with
 * the owning ReaderFragment's activity, which is also passed to each holder as a BaseActivity.
 * Each row shows the galridexResourceGalridexFilter1 field of its filter's id. A tap finds that
 * filter again by id in the current list, has the fragment deselect it while the list still holds
 * it, then removes it and reports the removal.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemVerticalFilterBinding
import com.galridex.reader.fragments.ReaderFragment
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.VerticalFilter

class VerticalFilterAdapter(
    val fragment: ReaderFragment,
    var list: ArrayList<VerticalFilter>
) : RecyclerView.Adapter<VerticalFilterAdapter.VerticalFilterViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: VerticalFilterViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalFilterViewHolder {
        val binding: ItemVerticalFilterBinding =
            ItemVerticalFilterBinding.inflate(LayoutInflater.from(fragment.requireActivity()), parent, false)
        // requireActivity throws if the fragment is not attached, and the cast fails if the host
        // activity is not a BaseActivity.
        return VerticalFilterViewHolder(fragment.requireActivity() as BaseActivity, this, binding)
    }

    class VerticalFilterViewHolder(
        private val activity: BaseActivity,
        private val adapter: VerticalFilterAdapter,
        private val binding: ItemVerticalFilterBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            val item: VerticalFilter = adapter.list[position]
            // If the filter has no id, the text is set to null.
            binding.filterText.text = item.id?.galridexResourceGalridexFilter1
            // Tapping a filter looks it up by id, deselects it in the fragment and removes it from the list
            binding.filterText.setOnClickListener {
                // The filter is found by id, not by the bound position, because earlier removals
                // shift indexes. Removing index 0 moves a filter from index 2 to 1, but its
                // listener still finds it.
                var index = -1
                for ((i, value) in adapter.list.withIndex())
                    // A null id never matches, so a filter without an id is not removed by a tap.
                    if (value.id != null && value.id == item.id) {
                        index = i
                        break
                    }
                if (index >= 0) {
                    // Deselecting runs before removeAt, so the fragment receives both the filter
                    // and a list that still contains it.
                    adapter.fragment.deselectFilter(adapter.list[index], adapter.list)
                    adapter.list.removeAt(index)
                    // Only the removed row is notified. Rows below shift without rebinding, which
                    // is safe because their listeners look filters up by id.
                    adapter.notifyItemRemoved(index)
                }
            }
        }
    }
}
