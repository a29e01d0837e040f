package app.community.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachment.ChannelUtils
import app.attachment.MediaPicker
import app.community.fragments.MessageFragment
import bindings.ItemMentionsBinding
import com.galridex.reader.community.Member

class MentionAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    val members: ArrayList<Member>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Does nothing when mentionsFragment is null.
         */
        private fun onMentionClicked(adapter: MentionAdapter, member: Member, view: View) {
            adapter.messageFragment?.mentionsFragment?.onMentionSelected(member)
        }

    }

    class MentionViewHolder(val binding: ItemMentionsBinding) : RecyclerView.ViewHolder(binding.root)

    @SuppressLint("SetTextI18n")
    fun bindMember(holder: MentionViewHolder, position: Int) {
        val member = members[position]
        if (member.firstName.contains("@channel")) {
            holder.binding.txtCount.setText("notify everyone on this channel")
            holder.binding.cardMain.setVisibility(View.VISIBLE)
            holder.binding.txtCount.setVisibility(View.VISIBLE)
            holder.binding.cardSecondary.setVisibility(View.GONE)
            holder.binding.txtInitials.text = member.firstName
        } else if (member.firstName.contains("@here")) {
            holder.binding.txtCount.setText("notify everyone who is online")
            holder.binding.cardMain.setVisibility(View.VISIBLE)
            holder.binding.txtCount.setVisibility(View.VISIBLE)
            holder.binding.cardSecondary.setVisibility(View.GONE)
            holder.binding.txtInitials.text = member.firstName
        } else {
            // A holder may be reused between broadcast and member rows, so this branch resets the
            // views the broadcast branches changed.
            holder.binding.cardMain.setVisibility(View.GONE)
            holder.binding.txtCount.setVisibility(View.GONE)
            holder.binding.ivAvatar.setVisibility(View.VISIBLE)
            holder.binding.cardSecondary.setVisibility(View.VISIBLE)
            holder.binding.txtInitials.text = ChannelUtils.getDisplayName(member)
            holder.binding.ivAvatar.setVisibility(View.VISIBLE)
            holder.binding.txtName.setVisibility(View.GONE)
            MediaPicker.loadImage(
                holder.binding.ivAvatar,
                member.avatarUrl,
                holder.binding.txtName,
                ChannelUtils.getDisplayName(member),
                member?.colorHex
            )
        }
        holder.itemView.setOnClickListener { onMentionClicked(this, member, it) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): MentionViewHolder {
        val binding = ItemMentionsBinding.inflate(LayoutInflater.from(activity), parent, false)
        return MentionViewHolder(binding)
    }

    override fun getItemCount(): Int = members.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindMember(holder as MentionViewHolder, position)
    }

    /**
     * addAll and clear redraw the whole list rather than only the changed range.
     */
    fun addAll(newItems: List<Member>) {
        members.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        members.clear()
        notifyDataSetChanged()
    }

}
