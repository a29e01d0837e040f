/*
 * Records which producer, consumer, track and stream a consumer is tied to, using the typed id
 * wrappers.
 */
package consumer

import producer.ProducerId

internal class ConsumerState(
    val producerId: ProducerId,
    private val consumerId: ConsumerId,
    val trackId: String,
    val streamId: String) {
    /**
     * Both ids print inside quotes in their value-class form, for example
     * consumerId='ConsumerId(value=c1)'.
     */
    override fun toString(): String =
        "ConsumerState(producerId='$producerId', " +
            "consumerId='$consumerId', " +
            "trackId='$trackId', " +
            "streamId='$streamId')"
}
