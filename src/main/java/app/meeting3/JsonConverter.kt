/*
 * Converts between kotlinx JSON trees and plain Kotlin values, and between JSON and UTF-8 bytes
 * via okio ByteString. toJavaObject walks a JsonElement recursively into maps, lists, primitives
 * and null. toJsonElement goes the other way, with mapToJsonObject handling maps, so the two
 * recurse into each other. Values that cannot be converted come back as null and are dropped from
 * their enclosing list or map rather than failing the whole call.
 */
package app.meeting3

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

object JsonConverter {
    fun Json.decodeFromByteString(byteString: ByteString): JsonElement {
        return parseToJsonElement(byteString.utf8())
    }

    /**
     * Objects become a LinkedHashMap, so key order from the JSON is kept; arrays become an
     * ArrayList in element order.
     */
    fun toJavaObject(jsonElement: JsonElement): Any? {
        return when (jsonElement) {
            is JsonNull -> null
            is JsonPrimitive -> {
                jsonElement.primitiveToValue()
            }
            is JsonObject -> {
                val result: MutableMap<String?, Any?> = LinkedHashMap()
                for ((key, value) in jsonElement) {
                    result[key] = toJavaObject(value)
                }
                result
            }
            is JsonArray -> {
                val result: MutableList<Any?> = ArrayList()
                for (each in jsonElement) {
                    result.add(toJavaObject(each))
                }
                result
            }
        }
    }

    fun Json.encodeToByteString(jsonElement: JsonElement): ByteString {
        return encodeToString(jsonElement).encodeUtf8()
    }

    /**
     * Tries types from narrowest to widest. A quoted value stays a String, so "5" is not a number;
     * 5 becomes Int, 3000000000 overflows Int and becomes Long, and 1.5 falls through to Double.
     */
    fun JsonPrimitive.primitiveToValue(): Any? {
        // Make sure to do string check first to avoid defaulting to double.
        if (this.isString) return this.content

        // Allow booleans
        this.booleanOrNull?.let { return it }

        // Integer is preferable, then Long for whole numbers beyond the int range.
        this.intOrNull?.let { return it }
        this.longOrNull?.let { return it }

        // Double is preferable.
        this.doubleOrNull?.let { return it }
        this.floatOrNull?.let { return it }

        try {
            // Fall back to an unsigned long; anything else is a parse failure.
            return this.long.toULong()
        } catch (ex: NumberFormatException) {
            return null
        }
    }

    /**
     * Returns JsonNull for null and JsonPrimitive for Boolean, String, Char (as a one-character
     * string) and Number, and turns List and Array into JSON arrays. Any other type, or an
     * exception during conversion, yields null, so listOf(1, Any(), "a") becomes [1, "a"].
     */
    fun toJsonElement(o: Any?): JsonElement? {
        try {
            if (null == o) {
                return JsonNull
            }

            if (o is Map<*, *>) {
                return o.mapToJsonObject()
            }

            if (o is List<*>) {
                return JsonArray(o.mapNotNull { toJsonElement(it) })
            }

            if (o is Array<*>) {
                return JsonArray(o.mapNotNull { toJsonElement(it) })
            }

            if (o is Boolean) {
                return JsonPrimitive(o)
            }

            if (o is String) {
                return JsonPrimitive(o)
            }

            if (o is Char) {
                return JsonPrimitive(o.toString())
            }

            if (o is Number) {
                return JsonPrimitive(o)
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    fun Map<*, *>.mapToJsonObject(): JsonObject {
        val map = mutableMapOf<String, JsonElement>()
        for ((k, v) in this) {
            // Non-String keys are skipped because JSON object keys must be strings.
            if (k !is String) {
                continue
            }
            toJsonElement(v)?.let { map[k] = it }
        }
        return JsonObject(map)
    }
}
