/*
 * Two-way outcome in which either case carries an untyped, nullable value.
 */
package app.meeting3

sealed class Result {
    data class Failure(val value: Any?) : Result()
    data class Success(val value: Any?) : Result()
}
