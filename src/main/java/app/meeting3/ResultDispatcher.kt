/*
 * Launches a coroutine in the receiver scope that passes the callback null on success, or the
 * failure's value on failure.
 */
package app.meeting3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object ResultDispatcher {
    fun CoroutineScope.launch(result: Result, onResult: (Any?) -> Unit): Job = launch {
        when (result) {
            is Result.Success -> onResult(null)
            is Result.Failure -> onResult(result.value)
        }
    }
}
