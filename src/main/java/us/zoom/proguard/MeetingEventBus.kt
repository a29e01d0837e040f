package us.zoom.proguard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/** Carries the meeting's feature events from the bars and menus to the pages that act on them. */
class MeetingEventBus {
    private val flow = MutableSharedFlow<Any>(extraBufferCapacity = 16)

    val events: SharedFlow<Any> = flow.asSharedFlow()

    fun post(scope: CoroutineScope, event: Any) {
        scope.launch { flow.emit(event) }
    }
}
