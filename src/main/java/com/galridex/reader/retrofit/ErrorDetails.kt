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
     * Only ApiErrorResponse fills body, code and message. A SuccessResponse leaves all three null.
     */
    constructor(error: NetworkResponse<*, *>) {
        if (error is NetworkResponse.ApiErrorResponse<*>) {
            this.body = error.body
            this.code = error.code
            message = body?.message
        }
    }
}
