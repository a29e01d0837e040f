package com.mireto.realtimekit.ui.screens.chat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import app.participant.MeetingRoomTestBase
import backend.MeetingRoutes
import chat.ui.holder.ChatBottomSheetFragment
import com.galridex.reader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** The kit's chat sheet, opened from the meeting's options: a text and a file sent from it come back
 * through the class's chat, and the file's row downloads what was sent. */
@RunWith(RobolectricTestRunner::class)
class KitChatTest : MeetingRoomTestBase() {

    @Test
    fun learnerSendsATextAndAFileFromTheChatSheetAndTheFileShowsAsAFileRow() {
        val meetingScreen = kitMeetingScreen(MeetingRoutes.participantToken("class-chat-1", "Physics live class", "Asha", "webinar_viewer"))
        val chat = sheetFromOptions<ChatBottomSheetFragment>(meetingScreen, R.id.rlChat)
        val screen = chat.requireView()

        screen.findViewById<EditText>(R.id.chat_input).setText("Is the homework due on Monday?")
        screen.findViewById<View>(R.id.chat_send).performClick()
        waitFor { shownTexts(screen).contains("Is the homework due on Monday?") }

        // The file picker hands back the learner's notes.
        val activity = meetingScreen.requireActivity()
        val notes = File(activity.cacheDir, "notes.txt").apply { writeText("F = m * a\n") }
        val picked = FileProvider.getUriForFile(activity, "com.galridex.reader.provider", notes)
        shadowOf(activity.contentResolver).registerInputStreamSupplier(picked) { notes.inputStream() }
        screen.findViewById<View>(R.id.chat_attach_file).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitFor { shownTexts(screen).contains("notes.txt") }
        assertTrue(shownTexts(screen).toString(), shownTexts(screen).contains("TXT | 10 B"))
        // Its download opens the uploaded copy, which holds the notes.
        screen.findViewById<View>(R.id.rtkimagebutton_chat_file_message_download).performClick()
        val link = shadowOf(activity).nextStartedActivity.data.toString()
        assertEquals("F = m * a\n", URL(link).readText())
    }
}
