/*
 * Drives the signed-in app through the public forum and the community, and checks what the screens
 * show against what BackendServer stores. The forum tests chain three helpers. forumList opens the
 * drawer's forum and waits for its posts. openComments taps the first post's comment count and
 * builds the CommentDetailActivity that home started. postComment sends one comment and waits for
 * it to be listed. Each step polls through await, which idles the main looper while the requests
 * answer on their own threads. In the forum list, row 0 is a header and posts start at row 1; the
 * comment list has no header, and post-2 starts with one stored comment.
 */
package com.community

import android.app.Activity
import android.content.Intent
import android.database.DataSetObserver
import android.text.Html
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.galridex.reader.R
import com.galridex.reader.activity.CommentDetailActivity
import com.galridex.reader.activity.PostDetailActivity
import com.galridex.reader.fragments.DiscussionsFeedFragment
import com.galridex.reader.fragments.FeedFragment
import com.galridex.reader.home.activities.HomeActivity
import com.google.android.material.navigation.NavigationView
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/** Where a signed-in user enters the forum and the community. */
class CommunityEntryTest : CommunityTestBase() {

    @Test
    fun drawerPublicForumListsTheOrganisationsPostsNewestFirst() {
        // forumList returns only once the list has more than one row, that is the header plus at
        // least one post.
        val list = forumList(signedInHome())

        // a header row, then this organisation's two posts (the other organisation's is not there)
        assertEquals(3, list.adapter!!.itemCount)
        // Row 1 is the first post under the header, so this pins which of the two posts the list
        // puts on top.
        assertEquals("Share your doubts about chapter 2 here", list.row(1).findViewById<TextView>(R.id.txt_question).text.toString().trim())
    }

    @Test
    fun forumPostsAreListedAgainWhenTheFeedComesBack() {
        val home = signedInHome()
        forumList(home)
        // The forum fragment fills content_frame, and its feed is a child fragment, so the feed is
        // looked up through the forum's child fragment manager.
        val forum = home.supportFragmentManager.findFragmentById(R.id.content_frame) as DiscussionsFeedFragment
        val feed = forum.childFragmentManager.fragments.filterIsInstance<FeedFragment>().first()
        // the feed goes away and comes back: the fragment stays, its view is made again
        forum.childFragmentManager.beginTransaction().detach(feed).commitNow()
        forum.childFragmentManager.beginTransaction().attach(feed).commitNow()
        // Attach builds a new view with a new RecyclerView, so the list is looked up again from
        // feed.view instead of reusing the old one.
        val list = await { ((feed.view as android.view.ViewGroup).getChildAt(0) as RecyclerView).takeIf { it.adapter!!.itemCount > 1 } }
        // The reloaded list has the same three rows as the first load: the header plus two posts.
        assertEquals(3, list!!.adapter!!.itemCount)
    }

    @Test
    fun twoCommentsAddedToAForumPostAreListedStoredAndCounted() {
        // The controller is kept, not just the activity, because openComments pauses home and the
        // test resumes it later.
        val home = Robolectric.buildActivity(HomeActivity::class.java, signIn()).setup()
        val list = forumList(home.get())
        val comments = openComments(home, list)
        // The empty-comments view is hidden because post-2 already has one stored comment.
        assertEquals(View.GONE, comments.findViewById<View>(R.id.no_comment_view).visibility)

        val sent = listOf("When is the chapter 2 test?", "Is chapter 3 in it too?")
        val listed = comments.findViewById<RecyclerView>(R.id.comment_vertical_list)
        // After each send, the list must hold 2 + i rows: the stored comment plus the i + 1 sent
        // so far. After the second send that is 1 + 2 = 3.
        sent.forEachIndexed { i, text ->
            comments.findViewById<EditText>(R.id.add_comment_edit_text).setText(text)
            comments.findViewById<View>(R.id.add_comment_btn).performClick()
            await { listed.takeIf { it.adapter!!.itemCount == 2 + i } }!!
        }
        // Row 2 is the third comment: the stored "Thanks!", then the two sent ones.
        assertEquals(sent[1], listed.row(2).findViewById<TextView>(R.id.txt_comment).text.toString().trim())
        // Reads post-2 from the backend's store, so this checks that the comments reached the
        // server and not only the screen.
        val stored = BackendServer.find("posts", "_id", "post-2")!!.getAsJsonArray("comments").map { it.asJsonObject }
        // Comments are stored as HTML under "comment-html-text", so each one is parsed back to
        // plain text and trimmed before comparing. The expected order is oldest first.
        assertEquals(listOf("Thanks!") + sent, stored.map { Html.fromHtml(it["comment-html-text"].asString).toString().trim() })
        // Index 2 is the last comment sent, and it carries the signed-in learner's user id.
        assertEquals("user-asha", stored[2]["userId"].asString)

        // back on the forum, the post counts them, and its comments show them again
        home.resume()
        // Resuming home lets the forum list load again; the wait is for its posts to come back.
        await { list.takeIf { it.adapter!!.itemCount > 1 } }!!
        // The count of 3 is the stored comment plus the two sent.
        assertEquals("View comments (3)", list.row(1).findViewById<TextView>(R.id.txt_comments_count).text.toString())
        // openComments pauses home again and builds a fresh CommentDetailActivity, so this checks
        // that the comments load anew, not a leftover view.
        val reopened = openComments(home, list).findViewById<RecyclerView>(R.id.comment_vertical_list)
        assertEquals(sent[1], reopened.row(2).findViewById<TextView>(R.id.txt_comment).text.toString().trim())
    }

    @Test
    fun aUserMentionedInOneCommentIsNotMentionedByTheNext() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, signIn()).setup()
        val comments = openComments(home, forumList(home.get()))
        val text = comments.findViewById<MultiAutoCompleteTextView>(R.id.add_comment_edit_text)
        val listed = comments.findViewById<RecyclerView>(R.id.comment_vertical_list)
        var answered = false
        // The observer sets answered the first time the suggestion adapter changes. The test waits
        // for that before typing the next letter.
        text.adapter.registerDataSetObserver(object : DataSetObserver() { override fun onChanged() { answered = true } })
        // The "@as" token is what asks for user suggestions.
        text.setText("Thanks @as")
        await { answered.takeIf { it } }
        text.append("h") // the suggestions come as the next letter is typed
        // Waits until the popup shows with at least one suggestion to pick.
        await { text.takeIf { it.isPopupShowing && it.adapter.count > 0 } }!!
        // Selecting position 0 and then performCompletion replaces the typed token with that
        // suggestion.
        text.listSelection = 0
        text.performCompletion() // picks "Asha" from the suggestions
        comments.findViewById<View>(R.id.add_comment_btn).performClick()
        // Two rows: the stored comment plus the one that mentions the user.
        await { listed.takeIf { it.adapter!!.itemCount == 2 } }!!
        // setText replaces the whole field, so the second comment contains no mention in its text.
        text.setText("See you in class")
        comments.findViewById<View>(R.id.add_comment_btn).performClick()
        await { listed.takeIf { it.adapter!!.itemCount == 3 } }!!

        val stored = BackendServer.find("posts", "_id", "post-2")!!.getAsJsonArray("comments").map { it.asJsonObject }
        // Index 1 is the first comment sent, which stores exactly one tagged id, the mentioned
        // learner's.
        assertEquals("[\"user-asha\"]", stored[1]["taggedUsers"].toString())
        // The second comment has no taggedUsers key at all, so the earlier mention was not carried
        // into it.
        assertNull(stored[2]["taggedUsers"])
    }

    @Test
    fun aCommentWithAnAccentReadsTheSameWhenItsPostIsOpenedByLink() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, signIn()).setup()
        val comments = openComments(home, forumList(home.get()))
        postComment(comments, "Café at 5? #chapter2")

        // opened by a link (a notification's), the post, then its comments from it, and the comments alone load from the server
        val post = Robolectric.buildActivity(PostDetailActivity::class.java, Intent(app, PostDetailActivity::class.java).putExtra("post_id", "post-2")).setup().get()
        // Waits until the post's text has loaded from the server before tapping its comment count.
        await { post.findViewById<TextView>(R.id.txt_question).takeIf { it.text.contains("chapter 2") } }!!
        post.findViewById<View>(R.id.txt_comments_count).performClick()
        // The same check runs twice: once with the intent the post screen started, and once with a
        // bare intent that carries only post_id.
        for (opened in listOf(shadowOf(post).nextStartedActivity, Intent(app, CommentDetailActivity::class.java).putExtra("post_id", "post-2"))) {
            val shown = Robolectric.buildActivity(CommentDetailActivity::class.java, opened).setup().get()
            // The adapter may still be null while loading, hence the safe call. Two rows are the
            // stored comment plus the one just posted.
            val listed = await { shown.findViewById<RecyclerView>(R.id.comment_vertical_list).takeIf { it.adapter?.itemCount == 2 } }!!
            // The accented letter and the hashtag must come back unchanged through the server.
            assertEquals("Café at 5? #chapter2", listed.row(1).findViewById<TextView>(R.id.txt_comment).text.toString().trim())
        }
    }

    @Test
    fun anImageAttachedToACommentIsPostedWholeAsPicked() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, signIn()).setup()
        val comments = openComments(home, forumList(home.get()))
        // The picker hands back a 300 x 200 photo.
        val photo = File(comments.cacheDir, "board.png").apply { ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", this) }
        // FileProvider keeps the folders of the first test that used it for every later test: this one forgets them before and after
        val providerFolders = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").apply { clear() }
        // The authority string must match the app's provider. getUriForFile maps the cached photo
        // to a content uri under it.
        val picked = FileProvider.getUriForFile(comments, "com.galridex.reader.provider", photo)
        // The shadow content resolver serves the photo's bytes for that uri, as a real picker's
        // provider would.
        shadowOf(comments.contentResolver).registerInputStreamSupplier(picked) { photo.inputStream() }
        // The tap starts the picker for a result; the request is captured next so that it can be
        // answered.
        comments.findViewById<View>(R.id.add_image_btn).performClick()
        val picker = shadowOf(comments).nextStartedActivityForResult
        // The result is delivered as if the picker had returned the photo's uri.
        shadowOf(comments).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        postComment(comments, "My working for question 4")

        // The last stored comment is the one just posted. The safe-call chain yields null when
        // there is no image, so the assertion fails on its value instead of throwing.
        val image = BackendServer.find("posts", "_id", "post-2")!!.getAsJsonArray("comments").last().asJsonObject["images"]?.asJsonArray?.get(0)?.asJsonObject
        // Width and height are read as stored; 300 x 200 matches the photo as written above.
        assertEquals("300 x 200", image?.let { "${it["width"]} x ${it["height"]}" })
        providerFolders.clear()
    }

    @Test
    fun aLinkInACommentLinksTheAddressAlone() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, signIn()).setup()
        val comments = openComments(home, forumList(home.get()))
        // Two addresses, each followed by more words or the end of the text, test where each link
        // stops.
        postComment(comments, "Read https://www.example.com/notes and https://example.com")

        val html = Html.fromHtml(BackendServer.find("posts", "_id", "post-2")!!.getAsJsonArray("comments").last().asJsonObject["comment-html-text"].asString)
        // The span urls are compared in order. A span running past an address into the following
        // word would not match.
        assertEquals(listOf("https://www.example.com/notes", "https://example.com"), html.getSpans(0, html.length, URLSpan::class.java).map { it.url })
    }

    @Test
    fun eachHashtagOfACommentLinksToItsOwnTag() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, signIn()).setup()
        val comments = openComments(home, forumList(home.get()))
        // One tag is repeated and one has another tag as its prefix, so each link must end exactly
        // at its tag.
        postComment(comments, "Revise #algebra and #algebra2 then #algebra again")

        // opened by a link, the comments load from the server and their tags are linked
        val shown = Robolectric.buildActivity(CommentDetailActivity::class.java, Intent(app, CommentDetailActivity::class.java).putExtra("post_id", "post-2")).setup().get()
        // A bare intent with only post_id makes the screen load the comments from the server. Two
        // rows are the stored comment plus the new one.
        val listed = await { shown.findViewById<RecyclerView>(R.id.comment_vertical_list).takeIf { it.adapter?.itemCount == 2 } }!!
        // The cast to Spanned reads the link spans the list put on the comment text.
        val text = listed.row(1).findViewById<TextView>(R.id.txt_comment).text as Spanned
        // Three spans in order, one per hashtag, each with its own tag in the url, so "algebra2"
        // is not linked as "algebra".
        assertEquals(listOf("algebra", "algebra2", "algebra").map { "sphashtag://com.galridex.reader.activity/$it/" }, text.getSpans(0, text.length, URLSpan::class.java).map { it.url })
    }

    /** Posts text as the learner does, once the comment shows under the post. */
    private fun postComment(comments: CommentDetailActivity, text: String) {
        // setText replaces any earlier text in the field.
        comments.findViewById<EditText>(R.id.add_comment_edit_text).setText(text)
        comments.findViewById<View>(R.id.add_comment_btn).performClick()
        // Waiting for exactly two rows fits a post that held one comment before, as post-2 does
        // when this runs once per test.
        await { comments.findViewById<RecyclerView>(R.id.comment_vertical_list).takeIf { it.adapter!!.itemCount == 2 } }!!
    }

    /** The forum list that the drawer's "Public forum" opens, once its posts are there. */
    private fun forumList(home: HomeActivity): RecyclerView {
        // performIdentifierAction runs the drawer item's action as a tap on it would.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_discussion, 0)
        // The as? cast gives null until the forum fragment is in place, so await keeps polling.
        val forum = await { home.supportFragmentManager.findFragmentById(R.id.content_frame) as? DiscussionsFeedFragment }!!
        return await {
            // firstOrNull covers the moment before the feed child has been added.
            val feed = forum.childFragmentManager.fragments.filterIsInstance<FeedFragment>().firstOrNull()
            ((feed?.view as? android.view.ViewGroup)?.getChildAt(0) as RecyclerView?)?.takeIf { it.adapter!!.itemCount > 1 }
        }!!
    }

    /** Taps the first post's "View comments" and opens its comments once they are listed; home goes behind. */
    private fun openComments(home: ActivityController<HomeActivity>, list: RecyclerView): CommentDetailActivity {
        // Row 1 is the first post under the header.
        list.row(1).findViewById<View>(R.id.txt_comments_count).performClick()
        // Pausing home matches another screen covering it; callers resume it through the same
        // controller.
        home.pause()
        // The comments screen is built from the exact intent home started, with its extras.
        val comments = Robolectric.buildActivity(CommentDetailActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        // Waits only until the adapter is set, not for any rows.
        await { comments.findViewById<RecyclerView>(R.id.comment_vertical_list).adapter }
        return comments
    }

    @Test
    fun communityOpenedAsALiveSessionOpensItShowsTheChannels() {
        // openCommunity signs in and builds MessageActivity with no extras, then waits for the
        // open channel's messages.
        val (community, chat) = openCommunity()

        assertEquals("#general", community.binding.txtChannel.text.toString())
        // Uses any because the welcome message only needs to be among the loaded messages, at any
        // position.
        assertTrue(chat.messageAdapter!!.messageList.any { it.text == "Welcome to the physics community!" })
    }
}
