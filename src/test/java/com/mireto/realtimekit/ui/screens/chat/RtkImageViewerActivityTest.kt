/*
 * Builds the image viewer through its createIntent factory with a file URL, runs the activity
 * through setup, and taps the close button.
 */
package com.mireto.realtimekit.ui.screens.chat

import android.app.Application
import androidx.appcompat.widget.AppCompatImageButton
import androidx.test.core.app.ApplicationProvider
import com.galridex.reader.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A chat image opens full screen from its URL, and the close button leaves the viewer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtkImageViewerActivityTest {
    @Test
    fun opensImageAndClosesOnButton() {
        val intent = RtkImageViewerActivity.createIntent(
            ApplicationProvider.getApplicationContext(), "file:///sdcard/chat/photo.png",
        )
        // setup() drives the activity through create, start and resume, so its layout and close
        // button exist before the lookup.
        val activity = Robolectric.buildActivity(RtkImageViewerActivity::class.java, intent).setup().get()

        activity.findViewById<AppCompatImageButton>(R.id.image_viewer_button_close).performClick()
        // isFinishing is true as soon as finish() has been called, so no destroy step is needed.
        assertTrue(activity.isFinishing)
    }
}
