/*
 * Keeps the current spotlighted tab as observable state and gates outgoing spotlight messages on
 * the local participant's sync-tabs permission. Subclasses supply the transport through
 * sendActiveTab and sendActiveTabToPeer and feed received JSON assertions into
 * handleSpotlightAssertion, the only writer of the state. The TabTypeCodec companion turns tab
 * types into wire strings and back, so outgoing and incoming payloads use the same codes.
 */
package media.spotlight

import controller.RoomClient
import observability.MeetingLogger
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class SpotlightBase(
    protected val controllerContainer: RoomClient,
    private val scope: CoroutineScope
) {
    /**
     * Starts as null until the first valid assertion arrives; only handleSpotlightAssertion
     * assigns it.
     */
    private val mutableActiveTab = MutableStateFlow<ActiveTab?>(null)
    val activeTabState get() = mutableActiveTab as StateFlow<ActiveTab?>
    protected val localParticipant get() = controllerContainer.selfController().getSelfParticipant()

    /**
     * Reads the permission on each call, so a later permission change takes effect on the next
     * send.
     */
    protected fun isAuthorised() = localParticipant.permissions.miscellaneous.canSyncTabs

    open fun onStart() {}

    /**
     * Unauthorised callers return silently after logging; send failures are logged and not
     * rethrown, so callers never see an exception from here.
     */
    suspend fun spotlightActiveTab(id: String, type: TagType) {
        if (!isAuthorised()) {
            MeetingLogger.info("Spotlight::spotlightActiveTab::user not authorised")
            return
        }
        try {
            sendActiveTab(id, type)
        } catch (e: Exception) {
            MeetingLogger.info("Spotlight::spotlightActiveTab::failed ${e.message}")
        }
    }

    protected abstract suspend fun sendActiveTab(id: String, type: TagType)

    /**
     * Same guard and error handling as spotlightActiveTab, but targets a single peer by id.
     */
    protected suspend fun spotlightActiveTabToPeer(peerid: String, id: String, type: TagType) {
        if (!isAuthorised()) {
            MeetingLogger.info("Spotlight::spotlightActiveTabToPeer::user not authorised")
            return
        }
        try {
            sendActiveTabToPeer(peerid, id, type)
        } catch (e: Exception) {
            MeetingLogger.info("Spotlight::spotlightActiveTabToPeer::failed ${e.message}")
        }
    }

    protected abstract suspend fun sendActiveTabToPeer(peerid: String, id: String, type: TagType)

    /**
     * Expects {"userId": ..., "currentTab": {"id": ..., "type": ...}}; e.g. userId "u1", id "t9",
     * type "plugin" becomes ActiveTab("t9", PLUGIN, "u1").
     */
    protected fun handleSpotlightAssertion(spotlightAssertion: JsonObject) {
        try {
            // A missing userId is only warned about and does not reject the assertion.
            val userId = spotlightAssertion["userId"]?.jsonPrimitive?.content ?: run {
                MeetingLogger.warn("SpotlightController::handle spotlight assertion::userId not found")
                ""
            }
            val currentTab = spotlightAssertion["currentTab"]?.jsonObject
                ?: throw IllegalStateException("key currentTab not found")
            val tabId = currentTab["id"]?.jsonPrimitive?.content
                ?: throw IllegalStateException("key id not found in currentTab object")
            val tabTypeCode = currentTab["type"]?.jsonPrimitive?.content
                ?: throw IllegalStateException("key type not found in currentTab object")
            // Unknown type strings make parseTabType return null, which error() turns into an
            // exception caught below, leaving the state unchanged.
            val tabType = parseTabType(tabTypeCode)
                ?: error("invalid active tab type $tabTypeCode")
            val activeTab = ActiveTab(tabId, tabType, userId)
            MeetingLogger.info(
                "Spotlight::assertion received",
                mapOf("spotlight" to activeTab.toString())
            )
            // StateFlow skips emission when the new ActiveTab equals the current one, so a
            // repeated identical assertion notifies no collectors.
            mutableActiveTab.value = activeTab
        } catch (e: Exception) {
            MeetingLogger.warn(
                "SpotlightController::handle spotlight assertion failed::${e.message}",
                mapOf("assertion" to spotlightAssertion.toString())
            )
        }
    }

    protected companion object TabTypeCodec {
        fun parseTabType(value: String): TagType? {
            return when (value) {
                "screenshare" -> TagType.SCREENSHARE
                "plugin" -> TagType.PLUGIN
                else -> null
            }
        }

        /**
         * Produces the currentTab object that handleSpotlightAssertion reads back, using the same
         * "id" and "type" keys.
         */
        fun buildActiveTabAssertion(id: String, tabType: TagType): JsonObject {
            return buildJsonObject {
                put("id", id)
                put("type", tabType.toCode())
            }
        }

        /**
         * Must stay in step with parseTabType so every code sent can be parsed on receipt.
         */
        fun TagType.toCode(): String = when (this) {
            TagType.SCREENSHARE -> "screenshare"
            TagType.PLUGIN -> "plugin"
        }
    }
}
