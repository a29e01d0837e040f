package com.community

import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import app.community.fragments.MessageFragment
import com.community.activities.MessageActivity
import com.galridex.reader.R
import com.galridex.reader.fragments.DiscussionsFeedFragment
import com.galridex.reader.fragments.FeedFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Where a signed-in user enters the forum and the community. */
class CommunityEntryTest : SignedInTestBase() {

    @Test
    fun drawerPublicForumListsTheOrganisationsPostsNewestFirst() {
        val home = signedInHome("Store")
        val drawer = home.findViewById<NavigationView>(R.id.nav_view)
        home.onNavigationItemSelected(drawer.menu.findItem(R.id.nav_discussion))

        val forum = await { home.supportFragmentManager.findFragmentById(R.id.content_frame) as? DiscussionsFeedFragment }!!
        val list = await {
            val feed = forum.childFragmentManager.fragments.filterIsInstance<FeedFragment>().firstOrNull()
            (feed?.view as? android.view.ViewGroup)?.getChildAt(0) as RecyclerView?
        }!!
        await { list.adapter!!.itemCount.takeIf { it > 1 } }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)

        // a header row, then this organisation's two posts (the other organisation's is not there)
        assertEquals(3, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.txt_question)
        assertEquals("Share your doubts about chapter 2 here", first.text.toString().trim())
    }

    @Test
    fun communityOpenedAsALiveSessionOpensItShowsTheChannels() {
        signIn()
        // LiveSessionsLandingPageActivity opens the community with no extras
        val community = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val chat = await {
            (community.supportFragmentManager.findFragmentById(community.binding.flContainer.id) as MessageFragment?)
                ?.takeIf { it.messageAdapter?.messageList?.isNotEmpty() == true }
        }!!

        assertEquals("#general", community.binding.txtChannel.text.toString())
        assertTrue(chat.messageAdapter!!.messageList.any { it.text == "Welcome to the physics community!" })
    }
}
