package app.polls2

import app.meeting2.BaseController
import app.preset.PollPermissions
import observability.MeetingLogger
import java.util.concurrent.CopyOnWriteArrayList

abstract class AbstractPollsController(val permissions: PollPermissions) :
        BaseController<PollsView>(), PollsControllerApi {

    // Changed on the socket thread while the screens go through it on the main thread, so each
    // reading goes through the list as it was when the reading began.
    val polls = CopyOnWriteArrayList<Poll>()

    abstract suspend fun sendCreatePoll(
            question: String,
            options: List<String>,
            anonymous: Boolean,
            hideVotes: Boolean
    )

    abstract suspend fun sendVote(poll: Poll, option: PollOption)

    suspend fun createPoll(
            question: String,
            options: List<String>,
            anonymous: Boolean,
            hideVotes: Boolean
    ) {
        sendCreatePoll(question, options, anonymous, hideVotes)
    }

    // The screens' poll listeners change views, so they hear the polls on the main thread.
    override fun notifyListeners(event: (PollsView) -> Unit) {
        android.os.Handler(android.os.Looper.getMainLooper()).post { super.notifyListeners(event) }
    }

    override fun start() {
        subscribe()
    }

    suspend fun vote(poll: Poll, option: PollOption) {
        sendVote(poll, option)
    }

    /**
     * Inserts a poll by id, or replaces the stored one at the same list position. Does nothing
     * when viewing isn't permitted.
     */
    fun upsertPoll(poll: Poll, notify: Boolean) {
        if (!permissions.canView) {
            MeetingLogger.warn("PollsController::onNewPoll::not permitted to view poll")
            return
        }

        val existing = polls.firstOrNull { it.id == poll.id }
        if (existing == null) {
            polls.add(poll)
            // With notify false, a batch load can skip per-poll events and send one showPolls at
            // the end.
            if (notify) {
                notifyListeners { it.onPollAdded(poll) }
                notifyListeners { it.showPolls(polls) }
            }
        } else {
            // Only options and voted come from the incoming poll. The stored question, flags and
            // creator are kept.
            val newPoll = existing.copy(options = poll.options, voted = poll.voted)
            val index = polls.indexOf(existing)
            polls.removeAt(index)
            polls.add(index, newPoll)
            if (notify) {
                notifyListeners { it.onPollUpdated(newPoll) }
                notifyListeners { it.showPolls(polls) }
            }
        }
    }
}
