/*
 * Passes session actions from callers to fragment subscribers through one shared flow collected on
 * the main dispatcher. trigger wraps an Intent payload in an IntentEvent for OPEN_COMMENT, and
 * subscribe collects the flow with one job per fragment lifecycle. An observer cancels that job
 * when it reports a change. Other actions do nothing, and an event sent before anyone subscribes
 * is lost.
 */
package us.zoom.zmsg.view.action

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import us.zoom.proguard.IntentEvent
import us.zoom.zmsg.sessionaction.CommunicationOberver
import us.zoom.zmsg.sessionaction.SessionCommunicateAction

object SessionCommunicationLCenter {
    private const val TAG = "SessionCommunicationLCenter"

    /**
     * With no replay and no buffer, emit waits until every current collector has taken the event,
     * and it drops the event when there are no collectors.
     */
    private val eventFlow = MutableSharedFlow<Any>(0)

    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Keyed by lifecycle, so each fragment holds at most one collecting job.
     */
    private val jobs = HashMap<Lifecycle, Job>()

    fun trigger(action: SessionCommunicateAction, payload: Any) {
        when (action) {
            SessionCommunicateAction.OPEN_COMMENT -> {
                scope.launch {
                    if (payload is Intent) {
                        eventFlow.emit(IntentEvent(payload))
                    }
                }
            }

            else -> {

            }

        }
    }

    fun subscribe(action: SessionCommunicateAction, fragment: Fragment, block: suspend (Any) -> Unit) {
        val lifecycle = fragment.lifecycle
        when (action) {
            SessionCommunicateAction.OPEN_COMMENT -> {
               // Cancelling first stops a repeated subscribe from running block twice for each
               // event.
               jobs[lifecycle]?.cancel()
               jobs[lifecycle] = eventFlow.onEach(block).launchIn( scope)
                // Cancel the collecting job once the fragment's lifecycle reports back.
                lifecycle.addObserver(object : CommunicationOberver(){
                    override fun onLifecycleChanged(source: LifecycleOwner) {
                        // apply runs only while a job is still stored, and removing it keeps the
                        // map from holding the lifecycle.
                        jobs[source.lifecycle]?.apply {
                            cancel()
                            jobs.remove(source.lifecycle)
                        }
                    }
                }          )
            }
            else -> {

            }
        }
    }

}
