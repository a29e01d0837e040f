/*
 * Drives the community chat under Robolectric against the backend named by the reader.backend
 * property and its socket. It covers sending, attachments, voice notes, mentions, search,
 * reactions, bookmarks, pins, deletion, reports, blocks and link and file viewers. Each test gets
 * the activity and its MessageFragment from openCommunity, then polls with await until socket or
 * HTTP results land in the adapters. Some tests post EventBus events to play the pushes the socket
 * would deliver, and some call the backend over OkHttp to set up state first.
 */
package com.community

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.attachment.MessageFilter
import app.community.adapters.MentionAdapter
import app.community.adapters.PinnedMessageAdapter
import app.community.fragments.MessageFragment
import app.messages.MessageViewHolder
import backend.BackendServer
import backend.CommunitySocket
import com.community.activities.MentionSearchFragment
import com.community.activities.PinnedMessagesActivity
import com.community.activities.ResourceWebViewActivity
import com.community.fragments.BlockUserBottomSheet
import com.community.fragments.MessageDeleteBottomSheet
import com.community.fragments.ReportBlockBottomSheetFragment
import com.galridex.reader.R
import com.galridex.reader.community.PinMessageModel
import com.galridex.reader.community.Reaction
import com.rajat.pdfviewer.PdfViewerActivity
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.SocketManager

/** A channel's chat as the user works it on the community screen, against the stand-in. */
class CommunityChatTest : CommunityTestBase() {

    /**
     * Waits until SocketManager holds a socket that reports connected. Tests that send over the
     * socket call this first.
     */
    private fun connected() = await { SocketManager.socket?.takeIf { it.connected() } }

    /**
     * This overloads the name listOf for a MessageFragment argument. It waits until the fragment
     * in searchContainer has a view, then casts it, so the search and bookmark lists can be read
     * through its messageAdapter.
     */
    private fun listOf(chat: MessageFragment): MentionSearchFragment =
        await { chat.childFragmentManager.findFragmentById(chat.binding.searchContainer.id)?.takeIf { it.view != null } }
            as MentionSearchFragment

    /** Long-presses the row of message [id] and picks [action] from what it offers. */
    private fun act(chat: MessageFragment, id: String, action: String) {
        // The id must be in the adapter's list, because indexOfFirst gives -1 otherwise.
        val index = chat.messageAdapter!!.messageList.indexOfFirst { it.id == id }
        chat.binding.rvMessages.row(index).performLongClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The item is picked by its label, so renaming an action in the dialog breaks every call
        // to this helper.
        shadowOf(dialog).clickOnItem(shadowOf(dialog).items.indexOf(action))
        // Idling runs the work the choice posts, such as showing the sheet that callers then look
        // up by tag.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun sentMessageComesBackOnTheSocketIntoTheChat() {
        val (_, chat) = openCommunity()
        // The socket must be connected first, because the message appears only when it comes back
        // over the socket.
        connected()

        chat.binding.messageInput.setText("Is the lab open today?")
        chat.binding.btnSend.performClick()
        await { chat.messageAdapter!!.messageList.firstOrNull { it.text == "Is the lab open today?" } }

        // Index 0 holds the newest message.
        assertEquals("Is the lab open today?", chat.messageAdapter!!.messageList[0].text)
        // The input is emptied after a send.
        assertEquals("", chat.binding.messageInput.text.toString())
    }

    @Test
    fun communityOpenedAfterTheTokenChangedConnectsWithTheNewToken() {
        openCommunity()
        connected()
        app.setCommunityToken(BackendServer.issueToken("user-asha")) // a new token, handed over as a sign-in does
        // A fresh MessageActivity is built after the token change, and its connection must use the
        // new token.
        Robolectric.buildActivity(com.community.activities.MessageActivity::class.java).setup()

        // CommunitySocket keeps the token of the last handshake, and the wait ends once it equals
        // the new one.
        await { CommunitySocket.handshakeToken?.takeIf { it == app.getCommunityToken() } }
        assertEquals(app.getCommunityToken(), CommunitySocket.handshakeToken)
    }

    @Test
    fun attachedFileIsUploadedAndSentWithTheMessage() {
        val (activity, chat) = openCommunity()
        connected()
        // 2048 bytes, so the size sent with the asset can be checked against that exact number.
        val file = java.io.File(activity.cacheDir, "notes.pdf").apply { writeBytes(ByteArray(2048) { it.toByte() }) }

        chat.addAttachment(file.absolutePath)
        // The wait makes sure the upload has finished before the send.
        await { chat.uploadedAssets.firstOrNull() }
        chat.binding.btnSend.performClick()
        // Index 0 is accepted only once the message comes from user-asha, the user the token was
        // issued for.
        await { chat.messageAdapter!!.messageList[0].takeIf { it.sender?.userId == "user-asha" } }

        val sent = chat.messageAdapter!!.messageList[0].metadata!!.assets!!.single()
        assertEquals("notes.pdf", sent.title)
        assertEquals("pdf", sent.type)
        // The asset's size is a string.
        assertEquals("2048", sent.size)
    }

    @Test
    fun progressOfALaterAttachmentRefreshesItsOwnRowAfterAnEarlierOneIsRemoved() {
        val (activity, chat) = openCommunity()
        (1..3).forEach { chat.addAttachment(java.io.File(activity.cacheDir, "notes$it.pdf").apply { writeBytes(ByteArray(64)) }.absolutePath) }
        // All three uploads must be in before one is removed.
        await { chat.uploadedAssets.takeIf { it.size == 3 } }
        // Removing row 0 moves the other two attachments up by one.
        chat.binding.rvPendingAttachments.row(0).findViewById<View>(R.id.ib_remove).performClick()
        val changed = mutableListOf<Int>()
        // The observer is registered after the removal, so only changes caused by the progress
        // call are counted.
        chat.getAttachmentAdapter()!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { changed += positionStart }
        })

        // The third attachment's callback, stored when it was bound at row 2; it now sits at row 1.
        chat.reactionsByMessage[2]!!(100)
        // A change at 2 would mean the position stored at bind time had been used.
        assertEquals(listOf(1), changed)
    }

    @Test
    fun voiceNoteRecordedInTheChatIsAttachedToTheMessage() {
        val (activity, chat) = openCommunity()
        // Recording needs RECORD_AUDIO, so it is granted before the button is pressed.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)

        chat.binding.btnRecord.performClick()
        // Idling lets the timer show before the check.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, chat.binding.tvTimer.visibility)
        // The second click stops the recording.
        chat.binding.btnRecord.performClick()

        assertEquals(View.GONE, chat.binding.tvTimer.visibility)
        // Exactly one attachment must be added, and it must be an .mp3 file.
        assertTrue(chat.getAttachmentAdapter()!!.items.single().path.endsWith(".mp3"))
    }

    @Test
    fun mentionPickedFromTheSuggestionsIsSentAsTheMembersTag() {
        val (_, chat) = openCommunity()
        connected()

        // The characters are appended one at a time, so each reaches the input's listeners as a
        // separate edit, the way typing would.
        chat.binding.messageInput.append("@")
        chat.binding.messageInput.append("M")
        chat.binding.messageInput.append("e")
        val suggestions = chat.mentionsFragment!!.binding.mentionsList
        // Suggestions load asynchronously, so the list is polled until Meera appears.
        val found = await { (suggestions.adapter as MentionAdapter).members.takeIf { rows -> rows.any { it.name == "Meera" } } }!!
        suggestions.row(found.indexOfFirst { it.name == "Meera" }).performClick()
        chat.binding.btnSend.performClick()

        val sent = await { chat.messageAdapter!!.messageList.firstOrNull { it.sender?.userId == "user-asha" } }!!
        // The picked member is sent as <@id> with the member's id, not as the shown name.
        assertTrue(sent.text!!.contains("<@mem-teacher>"))

        // Words typed before a mention are sent as typed, not read as HTML when the input is rebuilt.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The < and & characters must come through as plain text in the sent message.
        chat.binding.messageInput.append("2<3 & 4 ")
        chat.binding.messageInput.append("@")
        chat.binding.messageInput.append("M")
        val again = await { (suggestions.adapter as MentionAdapter).members.takeIf { rows -> rows.any { it.name == "Meera" } } }!!
        suggestions.row(again.indexOfFirst { it.name == "Meera" }).performClick()
        chat.binding.btnSend.performClick()
        val second = await { chat.messageAdapter!!.messageList.firstOrNull { it.text?.startsWith("2") == true } }!!
        // The whole typed prefix must survive unchanged, followed directly by the tag.
        assertTrue(second.text!!.startsWith("2<3 & 4 <@mem-teacher>"))
    }

    @Test
    fun searchFindsASeededMessageAndNotAnUnknownWord() {
        val (activity, chat) = openCommunity()
        // Opening search shows the header and places the search list in searchContainer.
        activity.binding.ibSearch.performClick()
        val search = listOf(chat)

        activity.binding.searchHeader.searchEditText.setText("physics")
        // Idling one second of looper time lets the delayed search run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Rows still loading are ignored, and every hit must contain the word, ignoring case.
        val hits = await { search.messageAdapter?.messageList?.takeIf { rows -> rows.isNotEmpty() && rows.none { it.isLoading } } }!!
        assertEquals(View.VISIBLE, activity.binding.searchHeader.visibility)
        assertTrue(hits.all { it.text!!.contains("physics", ignoreCase = true) })

        activity.binding.searchHeader.searchEditText.setText("zeppelin")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The wait ends once loading is done and no physics hit is left from the previous query.
        await { search.messageAdapter?.messageList?.takeIf { rows -> rows.none { it.isLoading || it.text?.contains("physics", true) == true } } }
        assertTrue(search.messageAdapter!!.messageList.none { it.text?.contains("physics", true) == true })
    }

    @Test
    fun reactionRemovedOnTheSocketLeavesTheFoundMessage() {
        val (activity, chat) = openCommunity()
        activity.binding.ibSearch.performClick()
        val search = listOf(chat)
        activity.binding.searchHeader.searchEditText.setText("physics")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // hit is the adapter's own object, so changes made by the events show on it directly.
        val hit = await { search.messageAdapter?.messageList?.firstOrNull { it.id == "msg-1" } }!!

        // as the socket hands on another member's reaction, then its removal
        EventBus.getDefault().post(Reaction(emojiName = "thumbsup", groupKey = "msg-1", uuid = "r-1", isMine = true))
        // The count is read right after posting, so the event must be handled on the posting
        // thread.
        assertEquals(1, hit.reactions!!.size)
        // The removal carries only groupKey and uuid, and the uuid picks which reaction goes.
        EventBus.getDefault().post(Reaction(groupKey = "msg-1", uuid = "r-1"))
        assertEquals(0, hit.reactions!!.size)
    }

    @Test
    fun bookmarksListShowsTheMessagesTheUserBookmarked() {
        val (activity, chat) = openCommunity()
        // msg-1 is bookmarked over HTTP with the community token before the list is opened.
        val request = Request.Builder().url(System.getProperty("reader.backend") + "api/v1/web/entities/ent-physics/channels/ch-general/messages/msg-1/bookmarks")
            .header("Authorization", "Bearer " + app.getCommunityToken()).post(FormBody.Builder().build()).build()
        // close releases the response, and the result itself is not checked.
        OkHttpClient().newCall(request).execute().close()

        activity.openList(MessageFilter.BOOKMARKS)
        val bookmarks = listOf(chat)

        // takeIf turns false into null, which keeps await polling until msg-1 is listed.
        assertTrue(await { bookmarks.messageAdapter?.messageList?.any { it.id == "msg-1" }?.takeIf { it } } == true)
    }

    @Test
    fun tappingAPinnedMessageReturnsItToTheChat() {
        val (activity, chat) = openCommunity()
        chat.binding.btnPinned.performClick()
        // The pins screen is started for a result, so its intent comes from
        // nextStartedActivityForResult.
        val opened = shadowOf(activity).nextStartedActivityForResult.intent
        val pins = Robolectric.buildActivity(PinnedMessagesActivity::class.java, opened).setup().get()
        val adapter = pins.binding.rvPinnedMessages.adapter as PinnedMessageAdapter
        // The pinned messages load asynchronously.
        await { adapter.itemList.firstOrNull() }

        pins.binding.rvPinnedMessages.row(0).performClick()

        assertEquals(listOf("msg-1"), adapter.itemList.map { it.message?.id })
        assertEquals(Activity.RESULT_OK, shadowOf(pins).resultCode)
        // The tapped message's id is returned under PINNED_MESSAGE_ID.
        assertEquals("msg-1", shadowOf(pins).resultIntent.getStringExtra("PINNED_MESSAGE_ID"))
    }

    @Test
    fun aPinnedMessageInTheRowOfABookmarkedOneIsBadgedPinned() {
        val (_, chat) = openCommunity()
        val list = chat.messageAdapter!!.messageList
        // msg-2 is bookmarked, so its badge reads Bookmarked.
        val row = chat.binding.rvMessages.row(list.indexOfFirst { it.id == "msg-2" })
        val badge = row.findViewById<TextView>(R.id.txt_pinned)
        assertEquals("Bookmarked", badge.text.toString())

        // the row is recycled for the pinned message
        chat.messageAdapter!!.onBindViewHolder(chat.binding.rvMessages.getChildViewHolder(row) as MessageViewHolder, list.indexOfFirst { it.id == "msg-1" })
        // Rebinding the same holder must replace the badge text.
        assertEquals("Pinned", badge.text.toString())
        // No start drawable may remain from the earlier binding.
        assertNull(badge.compoundDrawablesRelative[0])
    }

    @Test
    fun aMessagePinnedWhileThePinsAreOpenIsListedOnceAfterTheUserLeavesAndReturns() {
        val (activity, chat) = openCommunity()
        chat.binding.btnPinned.performClick()
        val screen = Robolectric.buildActivity(PinnedMessagesActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup()
        val adapter = screen.get().binding.rvPinnedMessages.adapter as PinnedMessageAdapter
        await { adapter.itemList.firstOrNull() }

        EventBus.getDefault().post(PinMessageModel("msg-2", "ch-general")) // as the socket hands a pin on
        // The pushed pin is added while the screen is open.
        await { adapter.itemList.takeIf { it.size == 2 } }
        // Leaving and returning takes the screen from pause through to resume again.
        screen.pause().stop().start().resume()
        EventBus.getDefault().post(PinMessageModel("msg-3", "ch-general"))
        await { adapter.itemList.firstOrNull { it.message?.id == "msg-3" } }
        // Gives any late answer time to arrive, so a duplicate would show in the list.
        repeat(5) { Thread.sleep(100); ShadowLooper.idleMainLooper() } // any second answer comes in

        // The newest pin comes first, and each pin appears once.
        assertEquals(listOf("msg-3", "msg-2", "msg-1"), adapter.itemList.map { it.message?.id })
    }

    @Test
    fun ownMessageDeletedFromItsSheetLeavesTheChat() {
        val (_, chat) = openCommunity()
        connected()
        chat.binding.messageInput.setText("Sent by mistake")
        chat.binding.btnSend.performClick()
        val sent = await { chat.messageAdapter!!.messageList.firstOrNull { it.text == "Sent by mistake" } }!!

        // Delete is offered on the user's own message, and its sheet is then found by the tag
        // message_action.
        act(chat, sent.id!!, "Delete message")
        (chat.childFragmentManager.findFragmentByTag("message_action") as MessageDeleteBottomSheet).binding.buttonDelete.performClick()

        assertEquals(true, await { chat.messageAdapter!!.messageList.none { it.id == sent.id }.takeIf { it } })
    }

    @Test
    fun reportedMessageIsTakenByTheServer() {
        val (_, chat) = openCommunity()
        act(chat, "msg-2", "Report message")
        val sheet = chat.childFragmentManager.findFragmentByTag("message_action") as ReportBlockBottomSheetFragment
        // The reasons load from the server, and two are expected.
        val reasons = await { sheet.binding.reasonList.takeIf { it.adapter?.itemCount == 2 } }!!

        // nothing ticked: the sheet asks for a reason
        sheet.binding.submitButton.performClick()
        // Submitting with nothing ticked only shows this toast.
        assertEquals("Please select reasons", ShadowToast.getTextOfLatestToast())
        reasons.row(0).findViewById<CheckBox>(R.id.cbReportBlock).performClick()
        sheet.binding.submitButton.performClick()

        // The success toast appears only after the server answers, so it is polled.
        assertEquals("Message reported successfully", await { ShadowToast.getTextOfLatestToast().takeIf { it.contains("reported") } })
    }

    @Test
    fun blockedMembersMessagesAreHiddenNowAndWhenTheChatOpensAgain() {
        val (_, chat) = openCommunity()
        act(chat, "msg-1", "Block member")
        (chat.childFragmentManager.findFragmentByTag("message_action") as BlockUserBottomSheet).binding.buttonAction.performClick()
        // Every message from mem-teacher is flagged, not only the one that was pressed.
        assertTrue(chat.messageAdapter!!.messageList.filter { it.sender?.id == "mem-teacher" }.all { it.isFromBlockedUser })
        // Row 0 shows the unblock control.
        assertEquals(View.VISIBLE, chat.binding.rvMessages.row(0).findViewById<View>(R.id.txt_unblock).visibility)
        val blocked = Request.Builder().url(System.getProperty("reader.backend") + "readerapi/users/blocked?userId=user-asha&authToken=" + app.getMicroToken()).build()
        // Polls the server's blocked list with the micro token until mem-teacher is on it, so the
        // reopened chat can read a stored block.
        await { OkHttpClient().newCall(blocked).execute().body!!.string().takeIf { it.contains("mem-teacher") } }

        // the server keeps the block: a chat opened again hides the member's messages too
        val again = Robolectric.buildActivity(com.community.activities.MessageActivity::class.java).setup().get()
        // chatOf gets the chat from the channel fragment placed in the content view.
        val chatAgain = chatOf(again.supportFragmentManager.findFragmentById(android.R.id.content) as chat.CommunityChannelFragment)
        // Every message in the reopened chat must be flagged as coming from a blocked user.
        assertEquals(true, await { chatAgain.messageAdapter!!.messageList.all { it.isFromBlockedUser }.takeIf { it } })
    }

    @Test
    fun linkPreviewAndFileOfAMessageOpenInTheirViewers() {
        val (activity, chat) = openCommunity()
        val list = chat.messageAdapter!!.messageList

        // Tapping the link preview opens ResourceWebViewActivity, whose web view must load the
        // message's link.
        chat.binding.rvMessages.row(list.indexOfFirst { it.id == "msg-4" }).findViewById<View>(R.id.layout_link_preview).performClick()
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(ResourceWebViewActivity::class.java.name, link.component!!.className)
        val viewer = Robolectric.buildActivity(ResourceWebViewActivity::class.java, link).setup().get()
        assertEquals("https://optics.example/lenses", shadowOf(viewer.binding.webView).lastLoadedUrl)

        // A message's files sit in a nested list inside its row.
        val files = chat.binding.rvMessages.row(list.indexOfFirst { it.id == "msg-2" }).findViewById<RecyclerView>(R.id.rv_attachments)
        files.row(0).findViewById<View>(R.id.file_layout).performClick()
        val pdf = shadowOf(activity).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, pdf.component!!.className)
        // The file's URL is passed in the pdf_file_url extra.
        assertEquals("http://127.0.0.1/files/chapter1.pdf", pdf.getStringExtra("pdf_file_url"))
    }
}
