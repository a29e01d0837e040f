/*
 * Sorts MessageModel items newest first by parsed createdAt, because second is compared with
 * first. Items with no createdAt sort last, and a non-MessageModel item throws ClassCastException.
 */
package app.community.fragments

import app.time.Timestamp
import com.galridex.reader.community.MessageModel

class MessageComparator : Comparator<Any> {
    override fun compare(first: Any, second: Any): Int {
        return compareValues(
            (second as MessageModel).createdAt
                ?.let { Timestamp.parse(it) },
            (first as MessageModel).createdAt
                ?.let { Timestamp.parse(it) })
    }
}
