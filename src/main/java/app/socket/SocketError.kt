/*
 * Sorts socket failures by kind; every variant keeps the URL involved, and only the cause variant
 * also holds an exception.
 */
package app.socket

sealed class SocketError(val url: String) : SealedSocketType() {
    class UnreachableUrlError(url: String) : SocketError(url)

    class UnsupportedUrlError(url: String) : SocketError(url)

    class MalformedUrlError(url: String) : SocketError(url)

    class InvalidUrlError(url: String) : SocketError(url)

    class SocketErrorWithCause(url: String, val cause: Exception) : SocketError(url)
}
