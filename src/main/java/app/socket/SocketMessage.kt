/*
 * Wraps a socket payload as either text or raw bytes.
 */
package app.socket

sealed class SocketMessage {
    data class Text(val message: String) : SocketMessage()
    /**
     * Equality, hashing and toString use the array's contents, because arrays compare by identity
     * and a data class would inherit that.
     */
    class Binary(val message: ByteArray) : SocketMessage() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Binary) return false

            return message.contentEquals(other.message)
        }

        override fun hashCode(): Int {
            return message.contentHashCode()
        }

        override fun toString(): String {
            return "Binary(message=${message.contentToString()})"
        }
    }
}
