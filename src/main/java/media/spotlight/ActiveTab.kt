/*
 * Immutable record of which tab is spotlighted, and by whom.
 */
package media.spotlight

data class ActiveTab(
    val id: String,
    val type: TagType,
    val userId: String
) {
    val tabId: String get() = id
}
