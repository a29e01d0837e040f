/*
 * Immutable poll record; updates replace only options and voted, keeping other fields.
 */
package app.polls2

data class Poll(
    val id: String,
    val question: String,
    val anonymous: Boolean,
    val hideVotes: Boolean,
    val createdBy: String,
    val options: List<PollOption>,
    val voted: List<String>
)
