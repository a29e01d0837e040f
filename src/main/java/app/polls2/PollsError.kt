/*
 * Closed set of poll permission and input errors that PollsInteractor returns, each pairing a
 * fixed numeric code with a message from PollsErrorMapper and printing itself through that mapper.
 */
package app.polls2

import errors.ErrorInfo

sealed class PollsError(override val code: Int, override val message: String) : ErrorInfo {
    /**
     * Codes run from 5000 to 5005, one unique code per subclass.
     */
    class CreatePollNotAllowedError :
            PollsError(5000, PollsErrorMapper.createPollNotAllowedMessage)

    class QuestionIsEmptyError : PollsError(5001, PollsErrorMapper.questionEmptyMessage)

    class MinimumOptionRequiredError : PollsError(5002, PollsErrorMapper.minimumOptionsMessage)

    class OptionIsEmptyError : PollsError(5003, PollsErrorMapper.optionsEmptyMessage)

    class VotePollNotAllowedError : PollsError(5004, PollsErrorMapper.votePollNotAllowedMessage)

    class InvalidPollIdError : PollsError(5005, PollsErrorMapper.invalidPollIdMessage)

    override fun toString(): String {
        return PollsErrorMapper.format(this)
    }
}
