package consumer

/**
 * consumerId is private. It is exposed only through toString.
 */
internal class ConsumerState(
    val producerId: String,
    private val consumerId: String,
    val trackId: String,
    val streamId: String) {
    override fun toString(): String =
        "ConsumerState(producerId='$producerId', " +
            "consumerId='$consumerId', " +
            "trackId='$trackId', " +
            "streamId='$streamId')"
}
