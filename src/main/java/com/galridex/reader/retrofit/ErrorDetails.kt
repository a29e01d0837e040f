package com.galridex.reader.retrofit

class ErrorDetails {
    constructor() {}

    constructor(message: String?) {
        this.message = message
    }

    var body: ErrorBody? = null
        private set
    var message: String? = null
    var code: Int? = null

    /**
     * Only ApiError fills body, code and message. A Success leaves all three null.
     */
    constructor(error: NetworkResponse<*, *>) {
        if (error is NetworkResponse.ApiError<*>) {
            this.body = error.body
            this.code = error.code
            message = body?.message
        }
    }
}
