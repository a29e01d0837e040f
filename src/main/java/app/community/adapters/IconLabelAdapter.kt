/*
 * Shows one row per entry of a LinkedHashMap whose keys are drawable resource ids and whose values
 * are labels, each label drawn with its key's icon on the left.
 */
package app.community.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import bindings.IconLabelItemBinding

class IconLabelAdapter (
        private val activity: AppCompatActivity,
        private val linkedHashMap: LinkedHashMap<Int, String>) : RecyclerView.Adapter<IconLabelAdapter.IconLabelViewHolder>() {

    /**
     * Keys are copied once at construction in the map's insertion order, so position n maps to the
     * nth key, and keys added to the map later are never shown.
     */
    private val dataKey = arrayListOf<Int>()

    class IconLabelViewHolder(val binding: IconLabelItemBinding) : RecyclerView.ViewHolder(binding.root)

    init {
        dataKey.addAll(linkedHashMap.keys)
    }

    override fun getItemCount(): Int = dataKey.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconLabelViewHolder {
        return IconLabelViewHolder(IconLabelItemBinding.inflate(LayoutInflater.from(activity), parent, false))
    }

    override fun onBindViewHolder(holder: IconLabelViewHolder, position: Int) {
        bindItem(holder, position)
    }

    private fun bindItem(holder: IconLabelViewHolder, position: Int) {
        holder.binding.tvLabel.text = linkedHashMap[dataKey[position]]
        // The key is used as the left drawable resource, and the zeros leave the other three sides
        // empty.
        holder.binding.tvLabel.setCompoundDrawablesWithIntrinsicBounds(dataKey[position],0,0,0)
    }
}
