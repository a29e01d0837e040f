package zlib

import java.io.Closeable
import java.util.zip.Deflater
import je.e_2
import je.h_2
import je.i_2

class Compressor(
  private val resetEachMessage: Boolean,
) : Closeable {
  private val buffer = e_2()
  private val deflater =
    Deflater(
      Deflater.DEFAULT_COMPRESSION,
      true,
    )
  private val deflaterSink = i_2(buffer, deflater)

  fun deflate(data: e_2) {
    // Each call moves all of buffer into data at the end, so buffer starts empty.
    require(buffer.size == 0L)
    if (resetEachMessage) {
      // Resetting drops the shared dictionary, so each message can be decompressed on its own.
      deflater.reset()
    }
    deflaterSink.write(data, data.size)
    deflaterSink.flush()

    if (buffer.endsWith(DeflateTrailer.bytes())) {
      // Drop the 4-byte trailer
      val newSize = buffer.size - 4
      buffer.s0().use {
        it.t(newSize)
      }
    } else {
      buffer.l0(0)
    }
    data.write(buffer, buffer.size)
  }

  override fun close() = deflaterSink.close()

  private fun e_2.endsWith(suffix: h_2): Boolean = P1(size - suffix.F(), suffix)
}
