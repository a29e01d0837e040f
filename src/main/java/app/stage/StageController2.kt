package app.stage

import app.host.RoomHostSession

/** The stage actions of the meeting (request, cancel, grant, deny, join, leave, kick), as the stage facade calls them. */
interface StageController2 {
    val accessRequestsSnapshot: List<RoomHostSession?>

    fun startListening()

    fun refresh()

    suspend fun requestAccess()

    suspend fun cancelRequestAccess()

    suspend fun grantAccess(participants: List<String>)

    suspend fun denyAccess(participants: List<String>)

    suspend fun join()

    suspend fun leave()

    suspend fun kick(participants: List<String>)
}
