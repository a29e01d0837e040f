/*
 * Runs three messages, the last one empty, through one Compressor and one Decompressor in turn,
 * with each reset value; deflate and inflate work on the same buffer in place, and the deflated
 * bytes must not end with DeflateTrailer's bytes.
 */
package zlib

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class CompressorRoundTripTest {
  private fun Buffer.endsWithTrailer(): Boolean =
    size >= 4 && rangeEquals(size - 4, DeflateTrailer.bytes())

  @Test
  fun messagesSurviveDeflateAndInflateWithTrailerStripped() {
    for (reset in listOf(true, false)) {
      val compressor = Compressor(reset)
      val decompressor = Decompressor(reset)
      for (text in listOf("hello hello hello hello", "second message, hello again", "")) {
        val data = Buffer().writeUtf8(text)
        compressor.deflate(data)
        assertFalse(data.endsWithTrailer())
        decompressor.inflate(data)
        assertEquals(text, data.readUtf8())
      }
      compressor.close()
      decompressor.close()
    }
  }
}
