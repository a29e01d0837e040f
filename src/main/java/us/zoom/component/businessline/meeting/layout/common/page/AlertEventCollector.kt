/*
 * Closes the page host when an alert event reports a dismissal; all other alert events are
 * ignored.
 */
package us.zoom.component.businessline.meeting.layout.common.page

import kotlinx.coroutines.flow.FlowCollector
import us.zoom.proguard.AlertEvent
import us.zoom.proguard.PageHost

internal class AlertEventCollector(val pageHost: PageHost) : FlowCollector<AlertEvent> {
    override suspend fun emit(value: AlertEvent) {
        when (value) {
            is AlertEvent.Dismissed -> pageHost.close()
            else -> {}
        }
    }
}
