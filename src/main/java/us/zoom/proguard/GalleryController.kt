package us.zoom.proguard

import android.content.Context
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/** Page controller of the gallery scene of the phone scene pager. */
class GalleryController(override val context: Context?) : ZmAbsComposePageController()
