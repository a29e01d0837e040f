package uikit

/** What the UI kit is started with besides the meeting: which events show a toast notice. */
class UiKitConfig(val notifications: NotificationsConfig = NotificationsConfig())

class NotificationsConfig(
    val chat: NotificationSwitch = NotificationSwitch(),
    val participantJoin: NotificationSwitch = NotificationSwitch(),
    val participantLeave: NotificationSwitch = NotificationSwitch(),
    val poll: NotificationSwitch = NotificationSwitch(),
)

class NotificationSwitch(val enabled: Boolean = true)
