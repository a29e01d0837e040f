package app.media2

import kotlinx.coroutines.CoroutineScope

/** One step of the media room's work, run on its scope. */
internal interface CoroutineAction {
    suspend operator fun invoke(scope: CoroutineScope)
}
