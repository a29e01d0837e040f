/*
 * Compresses a message in place with raw deflate. The input is drained into the internal buffer,
 * the DeflateTrailer bytes are stripped or a zero byte is appended, and the result is moved back
 * into the same buffer.
 */
package zlib

import java.io.Closeable
import java.util.zip.Deflater
import okio.Buffer
import okio.ByteString
import okio.DeflaterSink

class Compressor(
  private val resetEachMessage: Boolean,
) : Closeable {
  private val buffer = Buffer()
  private val deflater =
    Deflater(
      Deflater.DEFAULT_COMPRESSION,
      true,
    )
  private val deflaterSink = DeflaterSink(buffer, deflater)

  fun deflate(data: Buffer) {
    require(buffer.size == 0L)
    // Without a reset, history from earlier messages carries over into this one.
    if (resetEachMessage) {
      deflater.reset()
    }
    deflaterSink.write(data, data.size)
    deflaterSink.flush()

    if (buffer.endsWith(DeflateTrailer.bytes())) {
      // Drop the 4-byte trailer
      val newSize = buffer.size - 4
      buffer.readAndWriteUnsafe().use {
        it.resizeBuffer(newSize)
      }
    } else {
      buffer.writeByte(0)
    }
    data.write(buffer, buffer.size)
  }

  override fun close() = deflaterSink.close()

  private fun Buffer.endsWith(suffix: ByteString): Boolean = rangeEquals(size - suffix.size, suffix)
}
