package app.stage

import app.host.RoomHostSession

/** The stage actions of the meeting (request, cancel, grant, deny, join, leave, kick), as the stage facade calls them. */
interface StageController2 {
    val stageRequests: List<RoomHostSession>

    fun startListening()

    /** Registers the stage socket listeners again. */
    fun refresh() = startListening()

    suspend fun requestAccess()

    suspend fun cancelRequestAccess()

    suspend fun grantAccess(participants: List<String>)

    suspend fun denyAccess(participants: List<String>)

    suspend fun join()

    suspend fun leave()

    suspend fun kick(participants: List<String>)
}
