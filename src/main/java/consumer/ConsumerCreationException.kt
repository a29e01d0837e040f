/*
 * Failure raised when a consumer cannot be created. It keeps the creation options and a mutable
 * flag that marks whether a retry is allowed.
 */
package consumer

internal class ConsumerCreationException(
    val options: ConsumerCreationTaskOptions,
    var retryable: Boolean = false,
    private val name: String = "Consumer Creation Task Exception",
    override val message: String = "Consumer Creation Failed"
) : Exception(message)
