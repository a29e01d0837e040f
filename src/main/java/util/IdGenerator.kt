package util

import java.util.UUID

/** Ids of the media engine's transports and chunked data-channel messages. */
object IdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
