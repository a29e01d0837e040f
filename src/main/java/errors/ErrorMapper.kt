package errors

/** Turns an error of one family into its short name and the text that its toString shows. */
abstract class ErrorMapper<E : ErrorInfo> {
    abstract fun name(error: E): String

    open fun description(error: E): String = "${name(error)}: code=${error.code}, message=${error.message}"

    fun format(error: E): String = description(error)
}
