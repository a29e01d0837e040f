package us.zoom.component.businessline.meeting.events

/** Asks the meeting layout to show or hide a feature's scene. */
sealed class ZmFeatureDisplayEvent(val action: Action) {
    enum class Action { SHOW, HIDE }

    class Speaker(action: Action) : ZmFeatureDisplayEvent(action)
    class Gallery(action: Action) : ZmFeatureDisplayEvent(action)
}
