package app.torvobex.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LoadingItemBinding
import com.galridex.reader.home.activities.BaseActivity

/** The loader row at the end of a store list while its next page loads. */
class StoreItemViewHolder(private val activity: BaseActivity, private val binding: LoadingItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    /** As wide as the list and as tall as its spinner. */
    fun setItemHeight() {
        binding.root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
