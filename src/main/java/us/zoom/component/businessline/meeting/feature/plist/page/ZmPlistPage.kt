/*
 * Renders a placeholder Plist screen: after the base class's MainPage runs, a cyan box fills the
 * available space and a fixed black "Plist Page" label is centered in it.
 */
package us.zoom.component.businessline.meeting.feature.plist.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.PageHost
import us.zoom.proguard.PlistPageController

/**
 * The controller, host and optional parent page go straight to ZmAbsComposePage; this class adds
 * only the composable body that MainPage draws.
 */
class ZmPlistPage(
    private val controller: PlistPageController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val TAG = "ZmPlistPage"
    }

    @Composable
    override fun MainPage() {
        // The base page content is composed first, so the cyan Box is emitted after whatever the
        // base contributes.
        super.MainPage()
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Cyan),
            contentAlignment = Alignment.Center
        ) {
            // The label is centered twice over: by the Box's contentAlignment and by its own align
            // modifier.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = "Plist Page",
                color = Color.Black,
                fontSize = 30.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }
    }
}
