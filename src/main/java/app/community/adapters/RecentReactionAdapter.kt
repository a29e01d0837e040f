package app.community.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachment.ChannelUtils
import bindings.RecentReactionItemBinding

/**
 * Shows each recent reaction as an emoji, followed by one extra cell whose click asks the
 * listener to open the full reaction picker.
 */
class RecentReactionAdapter(private val activity: AppCompatActivity, private val recentReactions: ArrayList<String>, private val recentReactionOnOnClick: RecentReactionClickListener) : RecyclerView.Adapter<RecentReactionAdapter.RecentReactionViewHolder>(){

    private val TAG = "FreeSessionAdapter"

    class RecentReactionViewHolder(val binding: RecentReactionItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentReactionViewHolder =
            RecentReactionViewHolder(RecentReactionItemBinding.inflate(LayoutInflater.from(activity), parent, false))

    /**
     * An empty list still yields one row, the add cell.
     */
    override fun getItemCount(): Int = recentReactions.size + 1 //To add emoji for the last item

    override fun onBindViewHolder(holder: RecentReactionViewHolder, position: Int) {
        if (position == recentReactions.size){  //Handling emoji for the last item...
            // Both branches set both visibilities because a recycled holder may last have shown
            // the other kind of cell.
            holder.binding.tvReaction.visibility = View.GONE
            holder.binding.ivAddReaction.visibility = View.VISIBLE
            holder.binding.ivAddReaction.setOnClickListener { recentReactionOnOnClick.onAddReactionClick() }
        }
        else {
            val item = recentReactions[position]
            holder.binding.tvReaction.visibility = View.VISIBLE
            holder.binding.ivAddReaction.visibility = View.GONE
            holder.binding.tvReaction.text = ChannelUtils.toEmoji(item)
            holder.binding.tvReaction.setOnClickListener { recentReactionOnOnClick.onReactionClick(item) }
        }

    }

}
