/*
 * Adapts Kotlin's Random so its overridden methods draw from the calling thread's
 * ThreadLocalRandom.
 */
package util.random

import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : kotlin.random.Random() {
    /**
     * Keeps the top bitCount bits, so 8 yields the high byte; the shr(31) mask zeroes the result
     * when bitCount is 0.
     */
    override fun nextBits(bitCount: Int): Int = ThreadLocalRandom.current().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
