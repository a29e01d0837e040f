/*
 * Receives a member looked up through the user-info callback and opens AudioRoomsActivity, passing
 * the fragment's channel as CHANNEL and that member as USER.
 */
package app.community.fragments

import android.content.Intent
import api2.CommunityManager.UserInfoCallback
import com.community.activities.AudioRoomsActivity
import com.galridex.reader.community.Member

class MemberClickListener(
    private val fragment: MessageFragment
) : UserInfoCallback {

    override fun onResult(member: Member) {

        fragment.startActivity(
            Intent(fragment.requireActivity(), AudioRoomsActivity::class.java)
                .putExtra("CHANNEL", fragment.channel)
                .putExtra("USER", member)
        )

    }
}
