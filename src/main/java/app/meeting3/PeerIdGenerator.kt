/*
 * Makes a new random peer id as a lowercase UUID string.
 */
package app.meeting3

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class PeerIdGenerator {
    @OptIn(ExperimentalUuidApi::class)
    fun newPeerId(): String {
        return Uuid.random().toString().lowercase()
    }
}
