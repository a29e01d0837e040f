package com.community

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api2.CommunityManager
import app.attachment.SessionManager
import backend.BackendServer
import com.galridex.reader.community.MessageModel
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The community REST calls of CommunityManager against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityApiTest {

    private lateinit var url: String

    @Before
    fun startBackend() {
        url = "http://127.0.0.1:${BackendServer.start(0)}/"
        System.setProperty("reader.backend", url)
    }

    @After
    fun stopBackend() {
        BackendServer.stop()
        System.clearProperty("reader.backend")
        SessionManager.reset()
    }

    private fun signIn() {
        val body = FormBody.Builder().add("email", "asha@sampleschool.example").add("password", "learner-pass").build()
        val response = OkHttpClient().newCall(Request.Builder().url(url + "readerapi/login").post(body).build()).execute()
        val token = JSONObject(response.body!!.string()).getString("communityToken")
        SessionManager.startSession(
            ApplicationProvider.getApplicationContext(), "org-sampleschool", null, token, null, url + "readerapi/",
            null, token, "user-asha", "student", null, false, null
        )
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    @Test
    fun channelDetailReachesTheCommunityScreensLiveData() {
        signIn()
        CommunityManager.fetchChannelDetail("ent-physics", "ch-general")
        waitFor { CommunityManager.getChannelLiveData().value?.id == "ch-general" }
        assertEquals("general", CommunityManager.getChannelLiveData().value?.name)
    }

    private fun bookmarkedIds(): String {
        val request = Request.Builder().url(url + "api/v1/web/bookmarks?limit=10")
            .header("Authorization", "Bearer " + SessionManager.bearerToken()).build()
        return JSONObject(OkHttpClient().newCall(request).execute().body!!.string()).getJSONArray("bookmarks").toString()
    }

    @Test
    fun bookmarkIsAddedThenRemoved() {
        signIn()
        var added = false
        var removed = false
        CommunityManager.addBookmark("ent-physics", "ch-general", "msg-2", object : CommunityManager.BookmarkCallback {
            override fun onSuccess() { added = true }
            override fun onFailure() {}
        })
        waitFor { added }
        assertTrue(bookmarkedIds().contains("msg-2"))
        CommunityManager.removeBookmark("ent-physics", "ch-general", "msg-2", object : CommunityManager.RemoveBookmarkCallback {
            override fun onSuccess() { removed = true }
            override fun onFailure() {}
        })
        waitFor { removed }
        assertFalse(bookmarkedIds().contains("msg-2"))
    }

    @Test
    fun pinnedMessageDetailIsFetched() {
        signIn()
        var message: MessageModel? = null
        CommunityManager.fetchMessageDetail("msg-1", object : CommunityManager.MessageDetailCallback {
            override fun onResult(messageDetail: MessageModel) { message = messageDetail }
        })
        waitFor { message != null }
        assertEquals("Welcome to the physics community!", message?.text)
        assertEquals(true, message?.pinned)
    }
}
