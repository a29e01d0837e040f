package app.uikit

import uikit.UiKitManager

/** The UI kit of the running meeting, as [ChatRegistry] holds it. */
object UiKitRegistry {
    fun current(): UiKitManager = ChatRegistry.uiKitManager
}
