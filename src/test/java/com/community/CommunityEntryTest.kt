package com.community

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.R
import com.galridex.reader.fragments.DiscussionsFeedFragment
import com.galridex.reader.fragments.FeedFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Where a signed-in user enters the forum and the community. */
class CommunityEntryTest : CommunityTestBase() {

    @Test
    fun drawerPublicForumListsTheOrganisationsPostsNewestFirst() {
        val home = signedInHome()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_discussion, 0)

        val forum = await { home.supportFragmentManager.findFragmentById(R.id.content_frame) as? DiscussionsFeedFragment }!!
        val list = await {
            val feed = forum.childFragmentManager.fragments.filterIsInstance<FeedFragment>().firstOrNull()
            ((feed?.view as? android.view.ViewGroup)?.getChildAt(0) as RecyclerView?)?.takeIf { it.adapter!!.itemCount > 1 }
        }!!

        // a header row, then this organisation's two posts (the other organisation's is not there)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Share your doubts about chapter 2 here", list.row(1).findViewById<TextView>(R.id.txt_question).text.toString().trim())
    }

    @Test
    fun communityOpenedAsALiveSessionOpensItShowsTheChannels() {
        val (community, chat) = openCommunity()

        assertEquals("#general", community.binding.txtChannel.text.toString())
        assertTrue(chat.messageAdapter!!.messageList.any { it.text == "Welcome to the physics community!" })
    }
}
