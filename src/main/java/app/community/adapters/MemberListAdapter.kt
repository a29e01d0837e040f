package app.community.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachment.MediaPicker
import app.attachment.SessionManager
import app.community.fragments.MemberDetailDialog
import bindings.ItemLoaderBinding
import bindings.MemberRowBinding
import com.community.activities.ChannelDetailsActivity
import com.galridex.reader.community.Member
import com.galridex.reader.community.MemberDetails

class MemberListAdapter(
    private val activity: AppCompatActivity, private val members: ArrayList<MemberDetails>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val viewTypeLoading = 1
    private val viewTypeNormal = 0
    private var loadingMore = false

    private val tag = "PastSessionAdapter"

    /**
     * Appends an empty MemberDetails as a placeholder. With loadingMore set, the last row renders
     * as the loader.
     */
    fun showLoading() {
        loadingMore = true
        addMember(MemberDetails())
    }

    /**
     * Only negative positions return null; an index past the end throws.
     */
    fun getMemberAt(position: Int): MemberDetails? {
        if(position < 0) return null
        return members[position]
    }

    /**
     * Call only after showLoading, since it removes whatever row is last. With an empty list,
     * position is -1 and nothing happens.
     */
    fun hideLoading() {
        loadingMore = false
        val position = members.size - 1
        getMemberAt(position)?.let {
            members.remove(it)
            notifyItemRemoved(position)
        }
    }

    fun addMember(session: MemberDetails) {
        members.add(session)
        notifyItemInserted(members.size - 1)
    }

    override fun getItemCount(): Int {
        return members.size
    }

    override fun getItemViewType(position: Int): Int {
        // While loadingMore is true, the last row is drawn as the loader whatever it holds. A
        // member appended before hideLoading would therefore show as the loader.
        return if (position == members.size - 1 && loadingMore) viewTypeLoading else viewTypeNormal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = holder.itemViewType
        if (type == viewTypeLoading) {
            (holder as LoadingViewHolder).bind()
            return
        }

        if (type == viewTypeNormal) {
            val item = members[position]
            val sessionHolder = holder as MemberViewHolder
            sessionHolder.bindMember(item, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return if (viewType == viewTypeLoading) {
            val binding = ItemLoaderBinding.inflate(inflater, parent, false)
            LoadingViewHolder(activity, binding)
        } else {
            val binding = MemberRowBinding.inflate(inflater, parent, false)
            MemberViewHolder(activity, this, binding)
        }
    }

    class MemberViewHolder(
        private val activity: AppCompatActivity, private val adapter: MemberListAdapter,
        private val memberBinding: MemberRowBinding
    ) : RecyclerView.ViewHolder(memberBinding.root) {

        fun bindMember(memberDetails: MemberDetails, position: Int) {
            // A null member sets nothing, so a recycled row keeps its earlier avatar, name and
            // click handler.
            memberDetails.member?.let { member ->

                // Load avatar
                MediaPicker.loadRoundedImage(memberBinding.ivAvatar, member.avatarUrl)

                // Empty strings count as missing. Example: first "A" with last null gives "A";
                // both empty gives "".
                val name = when {
                    // Both first & last exist
                    !member.firstName.isNullOrEmpty() && !member.lastName.isNullOrEmpty() ->
                        "${member.firstName} ${member.lastName}"

                    // Only first exists
                    !member.firstName.isNullOrEmpty() -> member.firstName

                    // Only last exists
                    !member.lastName.isNullOrEmpty() -> member.lastName

                    // Neither exists
                    else -> ""
                }
                memberBinding.txtName.text = name

                // Click handler
                itemView.setOnClickListener {
                    onMemberClicked(member, this, it)
                }
            }
        }

        companion object {
            private fun onMemberClicked(member: Member, holder: MemberViewHolder, view: View) {
                // Only hosts open the detail sheet. The holder's activity must be a
                // ChannelDetailsActivity, or the cast throws.
                if (SessionManager.isHost()) {
                    val sheet = MemberDetailDialog.newInstance(
                        member, (holder.activity as ChannelDetailsActivity).channel
                    )

                    sheet.show((holder.activity as ChannelDetailsActivity).supportFragmentManager, "tag_sheet_transaction_fragment")
                }
            }
        }
    }
}
