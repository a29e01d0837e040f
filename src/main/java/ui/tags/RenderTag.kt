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
    /**
     * Screenshare tag: id and name come from the participant, and both actions capture that
     * participant instance.
     */
    constructor(
        participant: Participant,
        loadView: (Participant) -> Unit,
        syncTab: (String, TagType) -> Unit
    ) : this(
        id = participant.id,
        name = participant.name,
        type = TagType.SCREENSHARE,
        loadAction = { loadView(participant) },
        syncAction = { syncTab(participant.id, TagType.SCREENSHARE) }
    )

    /**
     * Plugin tag: same shape as the screenshare one, keyed by pluginId with type PLUGIN.
     */
    constructor(
        plugin: RealtimePlugin,
        loadView: (RealtimePlugin) -> Unit,
        syncTab: (String, TagType) -> Unit
    ) : this(
        id = plugin.id,
        name = plugin.name,
        type = TagType.PLUGIN,
        loadAction = { loadView(plugin) },
        syncAction = { syncTab(plugin.id, TagType.PLUGIN) }
    )

    /**
     * The two action lambdas are left out.
     */
    override fun toString(): String {
        return "RenderTag(id=$id, name=$name, type=$type)"
    }
}
