package app.chat

/** Chat message kinds; [id] is the type number carried on the socket (0 text, 1 image, 2 file). */
enum class MessageType(val id: Int) {
    TEXT(0),
    IMAGE(1),
    FILE(2)
}
