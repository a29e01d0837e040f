/*
 * Shows one row per member with a profile picture loaded by MediaPicker.loadImage, which also
 * receives the initials view, the member's display name and user id.
 */
package app.community.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachment.ChannelUtils
import app.attachment.MediaPicker
import app.community.fragments.MessageFragment
import bindings.MemberItemBinding
import com.galridex.reader.community.Member

class MemberAdapter (private val activity: AppCompatActivity, private val items: ArrayList<Member>, private val messageFragment: MessageFragment) : RecyclerView.Adapter<MemberAdapter.MemberViewHolder>() {

    class MemberViewHolder(val binding: MemberItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        return MemberViewHolder(MemberItemBinding.inflate(LayoutInflater.from(activity), parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        bindMember(holder, position)
    }

    private fun bindMember(holder: MemberViewHolder, position: Int){

        try {
            val item = items[position]

            // Each bind first resets the picture to visible and the initials to hidden, so a
            // recycled row does not carry the previous member's state into the load.
            holder.binding.ivProfile.visibility = View.VISIBLE
            holder.binding.tvInitials.visibility = View.GONE

            MediaPicker.loadImage(holder.binding.ivProfile, item.profilePic, holder.binding.tvInitials, ChannelUtils.displayName(item), item.userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
