package zlib

import okio.ByteString
import okio.ByteString.Companion.decodeHex

/** The empty stored block (00 00 FF FF) that a sync flush ends with; per-message deflate drops it. */
internal object DeflateTrailer {
  private val TRAILER = "0000ffff".decodeHex()

  fun bytes(): ByteString = TRAILER
}
