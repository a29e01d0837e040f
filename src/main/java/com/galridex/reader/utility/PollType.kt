package com.galridex.reader.utility

/** The kind of answer a live-class poll asks for. */
enum class PollType(val value: String) {
    SINGLE_CORRECT("single_correct"),
    MULTIPLE_CORRECT("multiple_correct"),
    BINARY_CHOICE("binary_choice")
}
