/*
 * Opens the community screen the way home does when asked for the community tab, then checks the
 * channel drawer, channel details and the audio room against the backend. openFromHome first
 * checks that home started CommunityActivity, then builds it. chatTab waits for the channel
 * fragment's view, and chatOf from the base class waits for the open channel's messages; tests
 * call them in that order before touching the chat. audioRoomLive asks the community server
 * directly with the app's community token, so the audio room assertions read server state rather
 * than the screen.
 */
package com.community

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.community.fragments.ChannelOnboardingFragment
import app.community.fragments.MemberDetailDialog
import app.community.fragments.MembersFragment
import chat.CommunityChannelFragment
import com.community.activities.AudioRoomsActivity
import com.community.activities.ChannelDetailsActivity
import com.galridex.reader.R
import com.galridex.reader.activity.CommunityActivity
import com.galridex.reader.community.Member
import com.google.android.material.tabs.TabLayout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The community screen that home opens where the organisation has the community on. */
class CommunityScreenTest : CommunityTestBase() {

    private fun openFromHome(): CommunityActivity {
        val home = signedInHome("COMMUNITY_CHAT")
        val next = shadowOf(home).nextStartedActivity
        // Checks the intent's target before building it, so a wrong screen fails here and not
        // later.
        assertEquals(CommunityActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(CommunityActivity::class.java, next).setup().get()
    }

    private fun chatTab(screen: CommunityActivity): CommunityChannelFragment =
        await { screen.supportFragmentManager.fragments.filterIsInstance<CommunityChannelFragment>().firstOrNull()?.takeIf { it.view != null } }!!

    /** The first channel's audio room as the community server has it. */
    private fun audioRoomLive(): Boolean {
        // reader.backend ends with "/", so the API path is appended directly.
        val request = Request.Builder().url(System.getProperty("reader.backend") + "api/v1/web/entities/ent-physics/channels/ch-general")
            .header("Authorization", "Bearer " + app.getCommunityToken()).build()
        // optBoolean gives false when the field is missing, so a missing field reads as no live
        // room.
        return JSONObject(OkHttpClient().newCall(request).execute().body!!.string()).optBoolean("isAudioRoomActive")
    }

    @Test
    fun homeOpensTheCommunityWithItsChannelsByGroupAndAnEmptyChannelsWelcome() {
        val screen = openFromHome()
        // The community screen shows two tabs.
        assertEquals(2, screen.findViewById<TabLayout>(R.id.tabs).tabCount)
        val community = chatTab(screen)
        chatOf(community)
        assertEquals("#general", community.binding.txtChannel.text.toString())

        // The drawer's list is the first child of frameDrawer.
        val drawer = community.binding.frameDrawer.getChildAt(0) as RecyclerView
        assertEquals("Physics batch", drawer.row(0).findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals("Chemistry batch", drawer.row(1).findViewById<TextView>(R.id.txt_title).text.toString())
        // The tap on the second group's row puts that group's channel at row 2, right below it.
        drawer.row(1).performClick()
        assertEquals("#lab", drawer.row(2).findViewById<TextView>(R.id.txt_name).text.toString())
        drawer.row(2).performClick()

        // Waits until the message fragment has switched to ch-lab and has a view, since the switch
        // finishes after the tap.
        val lab = await { community.messageFragment?.takeIf { it.channel?.id == "ch-lab" && it.view != null } }!!
        // The welcome is a child fragment placed in the search container of the empty channel.
        val welcome = await { lab.childFragmentManager.findFragmentById(lab.binding.searchContainer.id) as? ChannelOnboardingFragment }!!
        assertEquals("Welcome to lab", welcome.binding.welcomeText.text.toString())
        assertEquals(3, welcome.binding.recyclerView.adapter!!.itemCount)
        assertEquals("Lab sessions and safety", welcome.binding.recyclerView.row(0).findViewById<TextView>(R.id.tv_label).text.toString())
    }

    @Test
    fun channelDetailsListTheMembersAndALearnerOpensNoMemberSheet() {
        val screen = openFromHome()
        val community = chatTab(screen)
        chatOf(community)
        community.binding.ibInfo.performClick()
        val details = Robolectric.buildActivity(ChannelDetailsActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()

        // At least two rows are needed, one for each member name checked below.
        val members = await {
            details.supportFragmentManager.fragments.filterIsInstance<MembersFragment>().firstOrNull()
                ?.binding?.rvMembers?.takeIf { it.adapter!!.itemCount >= 2 }
        }!!
        // row() lays the list out each time, so every position has a view holder to read.
        val names = (0 until members.adapter!!.itemCount).map { members.row(it).findViewById<TextView>(R.id.txt_name).text.toString() }
        assertTrue(names.containsAll(listOf("Meera Iyer", "Asha Rao")))

        // only a host opens a member's detail sheet
        members.row(names.indexOf("Meera Iyer")).performClick()
        // Idling lets any dialog the tap might show be committed before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(details.supportFragmentManager.fragments.none { it is MemberDetailDialog })
    }

    @Test
    fun channelAdminStartsTheAudioRoomAndEndsItOnLeaving() {
        val screen = openFromHome()
        chatOf(chatTab(screen))
        // Waits for the audio room button to become visible; the rest of the test needs the
        // signed-in user to be able to start a room.
        val start = await { screen.findViewById<View>(R.id.ib_audio_room).takeIf { it.visibility == View.VISIBLE } }!!

        start.performClick()
        // await retries until an activity start has been recorded.
        val opened = await { shadowOf(screen).nextStartedActivity }!!
        assertEquals(AudioRoomsActivity::class.java.name, opened.component!!.className)
        // The Member extra carries the signed-in learner into the room screen.
        assertEquals("user-asha", opened.getParcelableExtra<Member>("USER")!!.userId)
        val room = Robolectric.buildActivity(AudioRoomsActivity::class.java, opened).setup().get()
        // The room's call answers later, on the main thread: the user's row comes once it has.
        await { room.findViewById<LinearLayout>(R.id.ll_users).getChildAt(0) }

        assertEquals(room.getString(R.string.audio_room_live), room.findViewById<TextView>(R.id.txt_status).text.toString())
        assertEquals("Asha Rao", (room.findViewById<LinearLayout>(R.id.ll_users).getChildAt(0).findViewById<TextView>(R.id.txt_name)).text.toString())
        // The server reports the room as active while the learner is in it.
        assertTrue(audioRoomLive())
        room.findViewById<View>(R.id.btn_leave).performClick()
        // Ending the room is checked on the server. takeIf returns null while it still reports
        // live, so await keeps polling.
        assertEquals(false, await { audioRoomLive().takeIf { !it } })
    }
}
