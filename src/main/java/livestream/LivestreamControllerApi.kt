package livestream

/** The livestream controller as the meeting's facade and room lifecycle call it. */
interface LivestreamControllerApi {
    fun getLivestreamData(): RtkLivestreamData

    suspend fun startStream()

    suspend fun stopStream()

    suspend fun requestStageInfo()

    suspend fun handleLeaveMediaRoom()
}
