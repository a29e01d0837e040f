package us.zoom.component.businessline.meeting.events

/** Asks the meeting layout to show or hide a feature's scene or side panel. */
sealed class ZmFeatureDisplayEvent(val action: Action) {
    enum class Action { SHOW, HIDE }

    class Speaker(action: Action) : ZmFeatureDisplayEvent(action)
    class Gallery(action: Action) : ZmFeatureDisplayEvent(action)
    class Plist(action: Action) : ZmFeatureDisplayEvent(action)
    class Chat(action: Action) : ZmFeatureDisplayEvent(action)
}
