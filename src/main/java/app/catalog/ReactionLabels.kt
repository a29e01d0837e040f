package app.catalog

/** A reaction the live chat offers: the emoji shown (label) and the key its counter is stored under (emoji). */
class ReactionLabel(val label: String, val emoji: String)

val LOCALIZED_LABELS = listOf(
    ReactionLabel("\ud83d\udc4d", "thumbs_up"),
    ReactionLabel("\ud83d\udcaf", "hundred"),
    ReactionLabel("\ud83c\udf89", "party"),
    ReactionLabel("\ud83d\udc4f", "clap"),
    ReactionLabel("\u2764\ufe0f", "heart")
)
