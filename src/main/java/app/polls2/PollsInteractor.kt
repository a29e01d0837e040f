/*
 * Checks poll requests on the caller's thread and returns a PollsError, or null on success. It
 * then launches the actual send on one shared background thread, so callers do not wait for the
 * socket. A null result only means the request was queued; the poll itself arrives later through
 * the controller's listeners.
 */
package app.polls2

import app.meeting2.BaseInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class PollsInteractor(private val pollsController: AbstractPollsController) : BaseInteractor() {
    private val scope = CoroutineScope(pollContext)
    private val controller = pollsController

    fun getPolls(): List<Poll> {
        return pollsController.polls
    }

    fun createPoll(
            question: String,
            options: List<String>,
            anonymous: Boolean,
            hideVotes: Boolean
    ): PollsError? {
        // The checks run in this order, so a user without create permission gets that error even
        // when the input is blank.
        if (!pollsController.permissions.canCreate) return PollsError.CreatePollNotAllowedError()
        if (question.isBlank()) return PollsError.QuestionIsEmptyError()
        if (options.size < 2) return PollsError.MinimumOptionRequiredError()
        if (options.count { it.isBlank() } > 0)
                return PollsError.OptionIsEmptyError()

        // The launched send runs on its own, so a failure inside it is not returned to this
        // caller.
        scope.launch {
            pollsController.createPoll(question, options, anonymous, hideVotes)
        }
        return null
    }

    fun vote(pollId: String, pollOption: PollOption): PollsError? {
        if (!pollsController.permissions.canVote) return PollsError.VotePollNotAllowedError()
        // Looks up the poll in the controller's current list, so a vote on a poll that has not
        // arrived yet gives InvalidPollIdError.
        val poll = pollsController.polls.firstOrNull { pollId == it.id }
        return if (poll == null) PollsError.InvalidPollIdError()
        else {
            scope.launch { pollsController.vote(poll, pollOption) }
            null
        }
    }

    companion object {
        /**
         * This context is shared by every interactor, so all poll sends run on one thread.
         */
        private val pollContext = newSingleThreadContext("RealtimeKitPoll")
    }
}
