package us.zoom.proguard

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController

/**
 * Page controller of a page that shows one of its child pages by route: the route asked for and
 * the one its navigation shows now (null while it shows none). An empty route asks for nothing.
 */
class RouteController(override val context: Context?, startRoute: String) : ZmAbsComposePageController() {
    private val _routeFlow = MutableStateFlow(startRoute)
    val routeFlow: StateFlow<String> = _routeFlow.asStateFlow()

    var currentRoute: String? = null

    fun updateRoute(route: String) {
        if (route.isNotEmpty()) _routeFlow.value = route
    }
}
