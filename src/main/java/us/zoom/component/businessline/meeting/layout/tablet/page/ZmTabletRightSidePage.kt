/*
 * Shows a side panel that switches among a blank, plist and chat subpage, following the route that
 * the controller's routeFlow emits. The init block builds the map from route to subpage. MainPage
 * starts a NavHost at the flow's current value, then collects the flow, clearing the old subpage
 * and preparing the new one before it navigates. A destination listener writes the shown route
 * back to controller.currentRoute and calls showPage, and it resets that route to null when
 * disposed.
 */
package us.zoom.component.businessline.meeting.layout.tablet.page

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import us.zoom.component.businessline.meeting.feature.chat.page.ZmChatPage
import us.zoom.component.businessline.meeting.feature.plist.page.ZmPlistPage
import us.zoom.component.businessline.meeting.layout.common.page.ZmBlankPage
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.DebugLog
import us.zoom.proguard.PageHost
import us.zoom.proguard.RouteController
import us.zoom.proguard.ZmMeetingLayoutModule

class ZmTabletRightSidePage(
    private val controller: RouteController,
    private val host: PageHost,
    parent: ZmAbsComposePage?
) : ZmAbsComposePage(controller, host, parent) {

    companion object {
        private const val TAG = "ZmTabletRightSidePage"

        /**
         * routeFlow must emit one of these three strings, because they are the only destinations
         * the NavHost registers and the only keys in pages.
         */
        val BLANK_ROUTE = "side_blank_route"
        val PLIST_ROUTE = "side_plist_route"
        val CHAT_ROUTE = "side_chat_route"
    }

    init {
        // Every subpage shares this page's host and gets this page as its parent.
        pages = linkedMapOf<String, ZmAbsComposePage>(
            BLANK_ROUTE
                    to ZmBlankPage(
                ZmMeetingLayoutModule.layout.controllers.blankPageController,
                host,
                this@ZmTabletRightSidePage
            ),
            PLIST_ROUTE
                    to ZmPlistPage(
                ZmMeetingLayoutModule.features.plistContainerAccessor.plistController,
                host,
                this@ZmTabletRightSidePage
            ),
            CHAT_ROUTE
                    to ZmChatPage(
                ZmMeetingLayoutModule.features.chatContainerAccessor.chatController,
                host,
                this@ZmTabletRightSidePage
            )
        )
    }

    @Composable
    override fun MainPage() {
        super.MainPage()

        val navController = rememberNavController()
        // remember reads and prepares the start route only on the first composition. Later changes
        // go through the collector below, since the NavHost keeps this start destination.
        val currentRoute = remember {
            controller.routeFlow.value.apply {
                // Prepare pages
                pages?.get(this)?.prepare()
            }
        }

        NavHost(
            navController = navController,
            startDestination = currentRoute
        ) {
            composable(BLANK_ROUTE) {
                pages?.get(BLANK_ROUTE)?.MainPage()
            }

            composable(PLIST_ROUTE) {
                pages?.get(PLIST_ROUTE)?.MainPage()
            }

            composable(CHAT_ROUTE) {
                pages?.get(CHAT_ROUTE)?.MainPage()
            }
        }

        // Monitor changes
        LaunchedEffect(true) {
            // LaunchedEffect(true) starts a single collector that lives as long as this
            // composition.
            controller.routeFlow.collect { newRoute ->
                val currentRoute = navController.currentDestination?.route
                // Comparing with the route on screen skips emissions that match it, such as an
                // initial value equal to the start destination.
                if (currentRoute != newRoute) {
                    // Do some cleanup
                    currentRoute?.let {
                        // The old subpage is cleared before the new one is prepared.
                        pages?.get(it)?.clear()
                    }
                    // Do some prepare
                    pages?.get(newRoute)?.prepare()

                    navController.navigate(newRoute)
                }
            }
        }

        // Monitor destination changes
        DisposableEffect(navController) {
            val listener = object : NavController.OnDestinationChangedListener {
                override fun onDestinationChanged(
                    controller: NavController,
                    destination: NavDestination,
                    arguments: Bundle?
                ) {
                    DebugLog.log(TAG, "onDestinationChanged called, route=${destination.route}")
                    // The qualifier is needed because the listener's controller parameter shadows
                    // the field.
                    this@ZmTabletRightSidePage.controller.currentRoute = destination.route
                    // A null route or an unmapped route passes null to showPage.
                    showPage(destination.route?.let { pages?.get(it) })
                }
            }
            navController.addOnDestinationChangedListener(listener)
            onDispose {
                // Resetting the route and removing the listener stops stale callbacks after this
                // page leaves composition.
                this@ZmTabletRightSidePage.controller.currentRoute = null
                navController.removeOnDestinationChangedListener(listener)
            }
        }
    }

}
