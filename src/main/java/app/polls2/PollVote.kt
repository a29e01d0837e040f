/*
 * One voter on an option, built from the server's vote id and name.
 */
package app.polls2

data class PollVote(val id: String, val name: String) {
    companion object
}
