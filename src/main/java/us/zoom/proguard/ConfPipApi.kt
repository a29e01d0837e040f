package us.zoom.proguard

/** What the host's picture-in-picture window reads and does in the meeting. */
interface ConfPipApi {
    fun getPipDataSource(): PipDataSource
    fun getPipActionController(): PipActionController
}
