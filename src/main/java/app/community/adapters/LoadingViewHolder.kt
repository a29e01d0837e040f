package app.community.adapters

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import bindings.ItemLoaderBinding

class LoadingViewHolder(
    private val context: Context,
    private val binding: ItemLoaderBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Nothing to bind; the row shows the loader layout as inflated.
     */
    fun bind() {
    }

}
