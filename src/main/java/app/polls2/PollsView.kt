/*
 * Default no-op methods let screens override only the poll events they need.
 */
package app.polls2

import app.meeting2.BaseListener

interface PollsView : BaseListener {
    fun onPollAdded(poll: Poll) {}

    fun onPollUpdated(poll: Poll) {}

    fun showPolls(pollItems: List<Poll>) {}
}
