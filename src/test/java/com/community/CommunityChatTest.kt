package com.community

import android.app.Application
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.attachment.MessageFilter
import app.attachment.SessionManager
import app.community.fragments.MessageFragment
import backend.BackendServer
import backend.CommunitySocket
import com.community.activities.MentionSearchFragment
import com.community.activities.MessageActivity
import com.community.activities.PinnedMessagesActivity
import app.community.adapters.PinnedMessageAdapter
import android.app.Activity
import org.robolectric.Shadows.shadowOf
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The community home against the backend stand-in: channels, a channel's chat, search and bookmarks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityChatTest {

    private lateinit var url: String

    @Before
    fun signIn() {
        url = "http://127.0.0.1:${BackendServer.start(0)}/"
        System.setProperty("reader.backend", url)
        System.setProperty("reader.community.socket", CommunitySocket.url())
        val body = FormBody.Builder().add("email", "asha@sampleschool.example").add("password", "learner-pass").build()
        val response = OkHttpClient().newCall(Request.Builder().url(url + "readerapi/login").post(body).build()).execute()
        val token = JSONObject(response.body!!.string()).getString("communityToken")
        SessionManager.startSession(
            ApplicationProvider.getApplicationContext(), "org-sampleschool", null, token, null, url + "readerapi/",
            null, token, "user-asha", "student", null, false, null
        )
    }

    @After
    fun stopBackend() {
        // Socket events still queued for the main thread are delivered, so none is lost to the next test.
        ShadowLooper.idleMainLooper()
        BackendServer.stop()
        System.clearProperty("reader.backend")
        SessionManager.reset()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private fun openCommunity(): Pair<MessageActivity, MessageFragment> {
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        var chat: MessageFragment? = null
        waitFor {
            chat = activity.supportFragmentManager.findFragmentById(activity.binding.flContainer.id) as? MessageFragment
            chat?.messageAdapter?.messageList?.isNotEmpty() == true
        }
        return activity to chat!!
    }

    private fun listOf(chat: MessageFragment): MentionSearchFragment =
        chat.childFragmentManager.findFragmentById(chat.binding.searchContainer.id) as MentionSearchFragment

    @Test
    fun openingTheCommunityShowsTheFirstChannelWithItsMessages() {
        val (activity, chat) = openCommunity()

        assertEquals("#general", activity.binding.txtChannel.text.toString())
        assertEquals("Physics batch", activity.binding.txtEntity.text.toString())
        assertTrue(chat.messageAdapter!!.messageList.any { it.text == "Welcome to the physics community!" })
    }

    @Test
    fun sentMessageComesBackOnTheSocketIntoTheChat() {
        val (_, chat) = openCommunity()
        waitFor { unnamed.SocketManager.socket?.connected() == true }

        chat.binding.messageInput.setText("Is the lab open today?")
        chat.binding.btnSend.performClick()
        waitFor { chat.messageAdapter!!.messageList.any { it.text == "Is the lab open today?" } }

        assertEquals("Is the lab open today?", chat.messageAdapter!!.messageList[0].text)
        assertEquals("", chat.binding.messageInput.text.toString())
    }

    @Test
    fun attachedFileIsUploadedAndSentWithTheMessage() {
        val (activity, chat) = openCommunity()
        waitFor { unnamed.SocketManager.socket?.connected() == true }
        val file = java.io.File(activity.cacheDir, "notes.pdf").apply { writeBytes(ByteArray(2048) { it.toByte() }) }

        chat.addAttachment(file.absolutePath)
        waitFor { chat.uploadedAssets.isNotEmpty() }
        chat.binding.btnSend.performClick()
        waitFor { chat.messageAdapter!!.messageList[0].sender?.userId == "user-asha" }

        val sent = chat.messageAdapter!!.messageList[0].metadata!!.assets!!.single()
        assertEquals("notes.pdf", sent.title)
        assertEquals("pdf", sent.type)
        assertEquals("2048", sent.size)
    }

    @Test
    fun bookmarksListShowsTheMessagesTheUserBookmarked() {
        val (activity, chat) = openCommunity()
        val request = Request.Builder().url(url + "api/v1/web/entities/ent-physics/channels/ch-general/messages/msg-1/bookmarks")
            .header("Authorization", "Bearer " + SessionManager.bearerToken()).post(FormBody.Builder().build()).build()
        OkHttpClient().newCall(request).execute().close()

        activity.openList(MessageFilter.BOOKMARKS)
        waitFor { chat.childFragmentManager.findFragmentById(chat.binding.searchContainer.id)?.view != null }
        val bookmarks = listOf(chat)
        waitFor { bookmarks.messageAdapter?.messageList?.any { it.id == "msg-1" } == true }

        assertTrue(bookmarks.messageAdapter!!.messageList.any { it.id == "msg-1" })
    }

    @Test
    fun searchListsTheMessagesContainingTheTypedWords() {
        val (activity, chat) = openCommunity()
        activity.openList(MessageFilter.SEARCH)
        waitFor { chat.childFragmentManager.findFragmentById(chat.binding.searchContainer.id)?.view != null }
        val search = listOf(chat)

        activity.binding.searchHeader.searchEditText.setText("physics")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitFor { search.messageAdapter?.messageList?.let { rows -> rows.isNotEmpty() && rows.none { it.isLoading } } == true }

        assertEquals(View.VISIBLE, activity.binding.searchHeader.visibility)
        assertTrue(search.messageAdapter!!.messageList.isNotEmpty())
        assertTrue(search.messageAdapter!!.messageList.all { it.text!!.contains("physics", ignoreCase = true) })
    }

    @Test
    fun tappingAPinnedMessageReturnsItToTheChat() {
        openCommunity()
        val pins = Robolectric.buildActivity(PinnedMessagesActivity::class.java).setup().get()
        val adapter = pins.binding.rvPinnedMessages.adapter as PinnedMessageAdapter
        waitFor { adapter.itemList.isNotEmpty() }
        pins.binding.rvPinnedMessages.measure(0, 0)
        pins.binding.rvPinnedMessages.layout(0, 0, 1000, 2000)

        pins.binding.rvPinnedMessages.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        assertEquals(listOf("msg-1"), adapter.itemList.map { it.message?.id })
        assertEquals(Activity.RESULT_OK, shadowOf(pins).resultCode)
        assertEquals("msg-1", shadowOf(pins).resultIntent.getStringExtra("PINNED_MESSAGE_ID"))
    }
}
