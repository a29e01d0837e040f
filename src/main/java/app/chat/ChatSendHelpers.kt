/*
 * Adds Uri-based file and image sharing to ChatSession by wrapping the Uri in a UriHolder and
 * delegating to sendFile or sendImage, whose callback receives null on success.
 */
package app.chat

import android.net.Uri
import app.realtime.UriHolder

fun ChatSession.shareFileToPeers(fileUri: Uri, peerIds: List<String>, onResult: (Throwable?) -> Unit) {
    sendFile(UriHolder(fileUri), peerIds, onResult)
}

/**
 * Passes an empty peer list instead of naming recipients.
 */
fun ChatSession.shareFile(fileUri: Uri, onResult: (Throwable?) -> Unit) {
    sendFile(UriHolder(fileUri), emptyList<String>(), onResult)
}

fun ChatSession.shareImageToPeers(imageUri: Uri, peerIds: List<String>, onResult: (Throwable?) -> Unit) {
    sendImage(UriHolder(imageUri), peerIds, onResult)
}

fun ChatSession.shareImage(imageUri: Uri, onResult: (Throwable?) -> Unit) {
    sendImage(UriHolder(imageUri), emptyList<String>(), onResult)
}
