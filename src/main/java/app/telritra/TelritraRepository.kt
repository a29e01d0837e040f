/*
 * Fetches per-identity feature flags from a remote edge API and serves them synchronously from an
 * in-memory map. loadFlags builds a JSON identity body from an identifier and a fixed, ordered
 * list of trait key/value objects. It posts that body with the environment key header and a
 * request timeout, and parses the "flags" array into featureFlags only when the response is HTTP
 * 200. isFeatureEnabled and getConfigValue read that map, so they return false and "" until a load
 * has succeeded.
 */
package app.telritra

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import observability.MeetingLogger

internal class TelritraRepository(
    private val environmentKey: String,
    private val httpClient: HttpClient,
    private var timeoutMillis: Long = 5000L,
) : FeatureFlagProvider {

    /**
     * Entries are only added or overwritten by parseFlags and never removed, so a flag from an
     * earlier load survives a later response that omits it.
     */
    private val featureFlags: MutableMap<String, FeatureFlag> = mutableMapOf()

    /**
     * An unknown flag name reads as disabled.
     */
    override fun isFeatureEnabled(featureName: String): Boolean =
        featureFlags[featureName]?.enabled ?: false

    /**
     * A missing flag and a flag whose value is null both give "".
     */
    override fun getConfigValue(configName: String): String = featureFlags[configName]?.value ?: ""

    private data class FeatureFlag(
        val name: String,
        val enabled: Boolean,
        val value: String?,
    )

    companion object

    private fun buildIdentityBody(identifier: String, traits: Map<String, Any?>): JsonObject {
        return buildJsonObject {
            put("identifier", identifier)
            putJsonArray("traits") {
                buildTraits(traits)
            }
        }
    }

    private fun JsonArrayBuilder.buildTraits(traits: Map<String, Any?>) {
        addJsonObject {
            addEntity(traits)
        }
        // clientId uses a nullable cast, so an absent key becomes a JSON null trait value, whereas
        // string traits read with getValue throw NoSuchElementException when absent.
        val clientId = traits["clientId"] as String?
        addJsonObject {
            addClientId(clientId)
        }
        addJsonObject {
            addRoomName(traits)
        }
        addJsonObject {
            addIsAnonUser(traits)
        }
        addJsonObject {
            addSdkVersion(traits)
        }
        addJsonObject {
            addIsMobile(traits)
        }
        addJsonObject {
            addOsName(traits)
        }
        addJsonObject {
            addOsVersionName(traits)
        }
    }

    private fun JsonObjectBuilder.addOsName(traits: Map<String, Any?>) {
        put("trait_key", "osName")
        put("trait_value", traits.getValue("osName") as String)
    }

    private fun JsonObjectBuilder.addOsVersionName(traits: Map<String, Any?>) {
        put("trait_key", "osVersionName")
        put("trait_value", traits.getValue("osVersionName") as String)
    }

    private fun JsonObjectBuilder.addEntity(traits: Map<String, Any?>) {
        put("trait_key", "entity")
        put("trait_value", traits.getValue("entity") as String)
    }

    private fun JsonObjectBuilder.addClientId(clientId: String?) {
        put("trait_key", "clientId")
        put("trait_value", clientId)
    }

    private fun JsonObjectBuilder.addRoomName(traits: Map<String, Any?>) {
        put("trait_key", "roomName")
        put("trait_value", traits.getValue("roomName") as String)
    }

    private fun JsonObjectBuilder.addIsAnonUser(traits: Map<String, Any?>) {
        put("trait_key", "isAnonUser")
        // An absent or null isAnonUser defaults to false.
        put("trait_value", (traits["isAnonUser"] as Boolean?) ?: false)
    }

    private fun JsonObjectBuilder.addSdkVersion(traits: Map<String, Any?>) {
        put("trait_key", "sdkVersion")
        put("trait_value", traits.getValue("sdkVersion") as String)
    }

    private fun JsonObjectBuilder.addIsMobile(traits: Map<String, Any?>) {
        put("trait_key", "isMobile")
        // Unlike isAnonUser, an absent isMobile defaults to true.
        put("trait_value", (traits["isMobile"] as Boolean?) ?: true)
    }

    suspend fun loadFlags(identifier: String, traits: Map<String, Any?>) {
        // The body is built outside the try, so a missing or wrongly typed required trait
        // propagates to the caller instead of being logged.
        val identityBody = buildIdentityBody(identifier, traits)
        try {
            // Any status other than 200 makes takeIf yield null, which skips parsing and leaves
            // the map as it was; the debug log below still runs.
            httpClient
                .post("https://edge.api.telritra.com/api/v1/identities/") {
                    timeout { requestTimeoutMillis = timeoutMillis }
                    contentType(ContentType.Application.Json)
                    header("X-Environment-Key", environmentKey)
                    setBody(identityBody)
                }
                .takeIf { it.status.value == 200 }
                ?.body<JsonElement>()
                ?.apply { parseFlags(featureFlags, this) }

            MeetingLogger.debug("telritra::allFlags::$featureFlags")
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("telritra::init::error", e)
        }
    }

    private fun parseFlags(
        featureFlags: MutableMap<String, FeatureFlag>,
        telritraJson: JsonElement,
    ) {
        try {
            // forEach returns Unit, so the trailing elvis throws only when "flags" is absent; that
            // error and a non-object root are caught by the outer handler and only logged.
            telritraJson.jsonObject["flags"]
                ?.jsonArray
                ?.forEach { flag ->
                    // A malformed flag is logged and skipped; the remaining flags are still read
                    try {
                        val flagName =
                            flag.jsonObject["feature"]
                                ?.jsonObject
                                ?.get("name")
                                ?.jsonPrimitive
                                ?.content
                                ?: throw IllegalStateException("flag name must not be null")

                        val enabledPrimitive =
                            flag.jsonObject["enabled"]?.jsonPrimitive
                                ?: throw IllegalStateException("flag enable status must be present")
                        // boolean throws for content that is not true or false, for example "yes",
                        // so only this flag is skipped by the inner handler.
                        val flagEnabled = enabledPrimitive.boolean

                        // An absent or JSON-null feature_state_value is stored as a null value.
                        val flagValue =
                            flag.jsonObject["feature_state_value"]
                                ?.jsonPrimitive
                                ?.contentOrNull
                        // If two entries share a name, the later one in the array wins.
                        featureFlags[flagName] = FeatureFlag(flagName, flagEnabled, flagValue)
                    } catch (e: Exception) {
                        MeetingLogger.errorWithCause(
                            "TelritraRepository: failed to parse the telritra flag",
                            e
                        )
                    }
                }
                ?: throw IllegalStateException("flags array must be present")
        } catch (ex: Exception) {
            MeetingLogger.errorWithCause(
                "TelritraRepository: failed to parse the telritraJson",
                ex
            )
        }
    }
}
