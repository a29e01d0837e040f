package util.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Every call uses the calling thread's generator. Bounds are half-open, and from must be below
 * until.
 */
class ThreadLocalRandomSource : jd.a_2() {
    override fun i(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun k(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    override fun l(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)

    override fun m(): Random = ThreadLocalRandom.current()
}
