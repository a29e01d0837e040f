package app.context

import app.meeting5.MeetingContext

/** The meeting that the media node's broadcasts belong to; the controller sets it once the meeting's context is built. */
object ContextProvider {
    private lateinit var context: MeetingContext

    fun setContext(context: MeetingContext) {
        this.context = context
    }

    fun getContext(): MeetingContext = context
}
