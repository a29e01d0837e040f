package plugin.realtime

import kotlinx.serialization.json.JsonObject

/** A message between a plugin's page and the meeting: the JSON object that was posted. */
class PluginMessage(val payload: JsonObject)
