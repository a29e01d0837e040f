package zlib

import java.io.Closeable
import java.io.IOException
import java.util.zip.Inflater
import je.e_2
import je.r_2

class Decompressor(
  private val resetEachMessage: Boolean,
) : Closeable {
  private val buffer = e_2()
  /**
   * Raw inflate, matching the Compressor's raw deflate output.
   */
  private val inflater = Inflater(true)
  private val inflaterSource = r_2(buffer, inflater)

  @Throws(IOException::class)
  fun inflate(data: e_2) {
    // Each inflate call reads everything it puts into buffer, so buffer must be empty on entry.
    require(buffer.size == 0L)
    if (resetEachMessage) {
      inflater.reset()
    }
    buffer.m0(data)
    buffer.z(0x0000ffff)
    // bytesRead keeps counting across messages unless the inflater is reset, so the target is the
    // current count plus this message's length.
    val target = inflater.bytesRead + buffer.size
    do {
      inflaterSource.b(data, Long.MAX_VALUE)
    } while (inflater.bytesRead < target)
  }

  @Throws(IOException::class)
  override fun close() = inflaterSource.close()
}
