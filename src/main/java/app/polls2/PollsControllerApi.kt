package app.polls2

/** Lifecycle of a polls controller: start it once the room is joined; it subscribes to poll events. */
interface PollsControllerApi {
    fun start()

    fun subscribe()

    /** Fetches the room's existing polls. */
    suspend fun loadPolls()
}
