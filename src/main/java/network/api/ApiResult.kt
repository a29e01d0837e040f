package network.api

/**
 * Outcome of a meeting REST call: the decoded data, or why it failed. Unexpected is a transport
 * exception, Error a body that could not be read, Failure an error answer with its status code.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    sealed class Failed(open val message: String) : ApiResult<Nothing>() {
        data class Unexpected(val cause: Throwable) : Failed(cause.message ?: "Unexpected error")

        data class Error(override val message: String) : Failed(message)

        data class Failure(val statusCode: Int, override val message: String) : Failed(message)
    }
}
