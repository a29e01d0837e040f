/*
 * Node kinds keyed by integer code; fromCode throws NoSuchElementException for unknown codes.
 */
package events

enum class NodeType(val code: Int) {
    HIVE(1),
    ROOM_NODE(2),
    CF(3);
    companion object {
        fun fromCode(code: Int) = entries.first { it.code == code }
    }
}
