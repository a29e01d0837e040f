/*
 * Looks up the topbar and toolbar page controllers through Component wrappers whose lambdas read
 * ZmMeetingLayoutModule.features on each getComponent call.
 */
package us.zoom.proguard

import us.zoom.component.businessline.meeting.di.feature.ZmMeetingFeatureDIContainer

/** The running meeting's feature components, as the pages look them up. */
object MeetingComponents {
    class Component<T>(private val get: () -> T) {
        fun getComponent(): T = get()
    }

    private val features: ZmMeetingFeatureDIContainer get() = ZmMeetingLayoutModule.features

    /**
     * Both of these return the object itself, so chained lookups reach topbar and toolbar.
     */
    fun components() = this
    fun barComponents() = this
    fun topbar() = Component { features.topbarContainerAccessor.topbarPageController }
    fun toolbar() = Component { features.toolbarContainerAccessor.toolbarPageController }
}
