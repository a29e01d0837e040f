/*
 * Describes how a socket closed by code and optional reason; the error variant also carries an
 * exception.
 */
package app.socket

sealed class CloseStatus(val code: Int, val reason: String?) : SealedSocketType() {
    
    class NormalCloseStatus(code: Int, reason: String?) : CloseStatus(code, reason)
    class CloseStatusWithError(code: Int, reason: String?, val cause: Exception) : CloseStatus(code, reason)
}
