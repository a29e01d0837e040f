/*
 * One poll choice; sendVote finds its index by comparing all fields.
 */
package app.polls2

data class PollOption(val text: String, val votes: List<PollVote>, val count: Int) {
    companion object
}
