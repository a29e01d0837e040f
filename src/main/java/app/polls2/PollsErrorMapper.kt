/*
 * Supplies the message text and short names for PollsError: each subclass reads its message from a
 * getter here when it is constructed, and name maps a subclass to a fixed identifier for the
 * inherited ErrorMapper.
 */
package app.polls2

import errors.ErrorMapper

object PollsErrorMapper : ErrorMapper<PollsError>() {

    /**
     * Delegates to errorName so the subclass-to-name table stays private.
     */
    override fun name(error: PollsError): String {
        return errorName(error)
    }

    /**
     * These getters return constant text, which PollsError captures once when each error is built.
     */
    val createPollNotAllowedMessage: String
        get() = "You are not allowed to create poll, Please check your permissions"

    val votePollNotAllowedMessage: String
        get() = "You are not allowed to vote on poll, Please check your permissions"

    val questionEmptyMessage: String
        get() = "Poll question can't be blank or empty"

    val optionsEmptyMessage: String
        get() = "Poll options/choices can't be blank or empty"

    val invalidPollIdMessage: String
        get() = "Passed pollId is Invalid"

    val minimumOptionsMessage: String
        get() = "Poll must contain the options/choices greater than 2"

    /**
     * Matches by subclass type; for example, QuestionIsEmptyError gives QuestionIsEmpty.
     */
    private fun errorName(error: PollsError): String {
        return when (error) {
            is PollsError.CreatePollNotAllowedError -> "CreatePollNotAllowed"
            is PollsError.VotePollNotAllowedError -> "VotePollNotAllowed"
            is PollsError.QuestionIsEmptyError -> "QuestionIsEmpty"
            is PollsError.OptionIsEmptyError -> "OptionIsEmpty"
            is PollsError.MinimumOptionRequiredError -> "MinimumOptionRequired"
            is PollsError.InvalidPollIdError -> "InvalidPollId"
            else -> "PollsError"
        }
    }
}
