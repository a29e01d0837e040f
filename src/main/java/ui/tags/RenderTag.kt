/*
 * Wraps either a screenshare participant or a realtime plugin as one tab model with an id, a
 * display name, a TagType and two deferred callbacks. The private primary constructor is reached
 * only through the two secondary constructors, which set the type and capture the source object in
 * the lambdas.
 */
package ui.tags

import app.participant.Participant
import media.spotlight.TagType
import plugin.realtime.RealtimePlugin

/**
 * A selectable tab for a screenshare participant or a plugin.
 */

class RenderTag private constructor(
    val id: String,
    val name: String,
    val type: TagType,
    val loadAction: () -> Unit,
    val syncAction: () -> Unit,
) {
    constructor(
        participant: Participant,
        onShowParticipant: (Participant) -> Unit,
        onTabSync: (String, TagType) -> Unit
    ) : this(
        id = participant.id,
        name = participant.name,
        type = TagType.SCREENSHARE,
        loadAction = { onShowParticipant(participant) },
        syncAction = { onTabSync(participant.id, TagType.SCREENSHARE) }
    )

    constructor(
        plugin: RealtimePlugin,
        onShowPlugin: (RealtimePlugin) -> Unit,
        onTabSync: (String, TagType) -> Unit
    ) : this(
        id = plugin.id,
        name = plugin.name,
        type = TagType.PLUGIN,
        loadAction = { onShowPlugin(plugin) },
        syncAction = { onTabSync(plugin.id, TagType.PLUGIN) }
    )

    override fun toString(): String {
        return "RenderTag(id=$id, name=$name, type=$type)"
    }
}
