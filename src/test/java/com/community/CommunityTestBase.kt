package com.community

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import api.ApiClient
import app.attachment.ViewModelStoreHolder
import app.community.fragments.MessageFragment
import backend.BackendServer
import backend.CommunitySocket
import chat.CommunityChannelFragment
import com.community.activities.MessageActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.fragments.FeedFragment
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.utility.SessionUtility
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.SocketManager

/**
 * The app on the backend stand-in with the seeded learner signed in as a user does it: on the email
 * sign-in screen, which leads home.
 */
@RunWith(RobolectricTestRunner::class)
abstract class CommunityTestBase {

    protected val app: ApplicationLevel get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        System.setProperty("reader.backend", "http://127.0.0.1:${BackendServer.start(0)}/")
        System.setProperty("reader.community.socket", CommunitySocket.url())
        SessionUtility.getInstance(app).setDomainName("sampleschool.example")
        ApiClient.loadConfig()
    }

    @After
    fun stopServer() {
        // Socket events still queued for the main thread are delivered; the socket of this
        // process is dropped with the token it signed in with.
        shadowOf(Looper.getMainLooper()).idle()
        SocketManager.socket?.close()
        SocketManager.socket = null
        ViewModelStoreHolder.clear() // the screens' shared view models go with the process, their clients with the server
        FeedFragment.commentsUpdated = false // a comment posted here is no change for the next test's feed, a new process's
        BackendServer.stop()
        System.clearProperty("reader.backend")
    }

    /** Lets the requests (on real threads) answer until done gives a value or ten seconds pass. */
    protected fun <T> await(done: () -> T?): T? {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    /** Signs in on the email screen and returns the intent of the home it opens. */
    protected fun signIn(): Intent {
        val intent = Intent(app, EmailPhoneLoginActivity::class.java).putExtra("IS_EMAIL_LOGIN", true)
        val login = Robolectric.buildActivity(EmailPhoneLoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.email_edit_text).setText("asha@sampleschool.example")
        login.findViewById<EditText>(R.id.password_edit_text).setText("learner-pass")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        login.findViewById<TextView>(R.id.submit_button).performClick()
        return await { shadowOf(login).nextStartedActivity }!!
    }

    /** Signs in and opens the home it leads to, on the tab [tab] when one is given. */
    protected fun signedInHome(tab: String? = null): HomeActivity {
        val home = signIn()
        tab?.let { home.putExtra("GO_TO_TAB", it) }
        return Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
    }

    /** The chat of the community's open channel once its messages are there. */
    protected fun chatOf(community: CommunityChannelFragment): MessageFragment =
        await { community.messageFragment?.takeIf { it.messageAdapter?.messageList?.isNotEmpty() == true } }!!

    /** Signs in and opens the community as LiveSessionsLandingPageActivity does, with no extras. */
    protected fun openCommunity(): Pair<MessageActivity, MessageFragment> {
        signIn()
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        return activity to chatOf(activity.supportFragmentManager.findFragmentById(android.R.id.content) as CommunityChannelFragment)
    }

    /** Lays out a list as a screen would, so that its rows exist to be tapped. */
    protected fun RecyclerView.row(position: Int): android.view.View {
        measure(0, 0)
        layout(0, 0, 1080, 20000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}
