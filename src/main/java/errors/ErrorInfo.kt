package errors

/** An error handed back by a public meeting call: a numeric [code] and a readable [message]. */
interface ErrorInfo {
    val code: Int
    val message: String
}
