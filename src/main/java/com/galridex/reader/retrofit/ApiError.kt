package com.galridex.reader.retrofit

/** A failed call of a live-session lookup: the server's message and the HTTP status. */
class ApiError {
    var message: String? = null
    var code: Int = 0
}
