/*
 * Holds a decoded plugin record; timestamps stay raw strings.
 */
package network.models

import kotlinx.serialization.Serializable

/**
 * Every field lacks a default, so any absent key fails decoding.
 */
@Serializable
data class PluginDataResponse(
    val baseURL: String,
    val createdAt: String,
    val description: String,
    val id: String,
    val name: String,
    val organizationId: String,
    val picture: String,
    val `private`: Boolean,
    val published: Boolean,
    val staggered: Boolean,
    val tags: List<String>,
    val type: String,
    val updatedAt: String
)
