package us.zoom.proguard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/** The coroutine scope that the running meeting's work runs in. */
object MeetingScopeProvider {
    private val scope = MainScope()

    fun getScope(context: MeetingContext): CoroutineScope = scope
}
