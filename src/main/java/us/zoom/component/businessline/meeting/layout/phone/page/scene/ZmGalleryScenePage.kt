/*
 * Renders a full-screen scene page that shows a bold, centered "Gallery Page" label on a cyan
 * background. The controller, host and optional parent page are handed unchanged to
 * ZmAbsComposePage. MainPage calls the base class's MainPage first, then composes a Box that fills
 * the available space and places the Text at its center.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.style.TextAlign
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.GalleryController
import us.zoom.proguard.PageHost
import androidx.compose.ui.graphics.Color

class ZmGalleryScenePage (
    private val controller: GalleryController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val TAG = "ZmGalleryScenePage"
    }

    @Composable
    override fun MainPage() {
        // The base page's composable is emitted before the Box, so its content is composed ahead
        // of this page's own.
        super.MainPage()
        // Main Content Box
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Cyan),
        ) {
            // align centers the Text element inside the Box, while textAlign centers each line
            // within that element if the label wraps.
            Text(
                text = "Gallery Page",
                modifier = Modifier.align(Alignment.Center),
                color = Color.Black,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
        }
    }

}
