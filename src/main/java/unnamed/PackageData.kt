/*
 * Immutable record of an id, image URL and text fields, with an optional coverVersion.
 */
package unnamed

data class PackageData(
    val id: String,
    val imageUrl: String,
    val title: String,
    val subtitle1: String,
    val subtitle2: String,
    val isPackage: Boolean,
    val coverVersion: Int?
)
