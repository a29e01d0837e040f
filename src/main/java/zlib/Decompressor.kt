/*
 * Inflates a raw-deflate message in place. The Inflater can be reset per message, so no history
 * carries between messages.
 */
package zlib

import java.io.Closeable
import java.io.IOException
import java.util.zip.Inflater
import okio.Buffer
import okio.InflaterSource

class Decompressor(
  private val resetEachMessage: Boolean,
) : Closeable {
  private val buffer = Buffer()
  private val inflater = Inflater(true)
  private val inflaterSource = InflaterSource(buffer, inflater)

  @Throws(IOException::class)
  fun inflate(data: Buffer) {
    require(buffer.size == 0L)
    if (resetEachMessage) {
      inflater.reset()
    }
    buffer.writeAll(data)
    buffer.writeInt(0x0000ffff)
    // For example, with bytesRead at 100 and 20 buffered bytes, the target is 120. The loop runs
    // until every byte has been consumed, including the four appended ones.
    val target = inflater.bytesRead + buffer.size
    do {
      inflaterSource.readOrInflate(data, Long.MAX_VALUE)
    } while (inflater.bytesRead < target)
  }

  @Throws(IOException::class)
  override fun close() = inflaterSource.close()
}
