/*
 * Renders a full-screen scene page that shows a bold, centered "ASL Page" label on a light gray
 * background. The controller, host and optional parent page are passed straight to
 * ZmAbsComposePage. MainPage first runs the base class's MainPage, then draws a Box that fills all
 * available space, with the Text aligned to the Box's center.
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
import us.zoom.proguard.ASLController
import us.zoom.proguard.PageHost
import androidx.compose.ui.graphics.Color

class ZmASLScenePage(
    private val controller: ASLController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val TAG = "ZmASLScenePage"
    }

    @Composable
    override fun MainPage() {
        // The base page's composable runs before this page's own content, so anything it emits is
        // composed first.
        super.MainPage()
        // Main Content Box
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.LightGray),
        ) {
            // The text is centered twice: align places the element at the Box's center, and
            // textAlign centers its lines within the element if the label wraps.
            Text(
                text = "ASL Page",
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
