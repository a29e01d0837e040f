package app.image.fetch

import app.image.decode.DataSource
import app.image.decode.ImageSource

/**
 * A [FetchResult] that represents an encoded image in disk or memory.
 *
 * @param dataSource The source of the encoded image contained within this result.
 * @param mimeType The optional mime type of the image contained with this result.
 * @property dataSource2 The [DataSource] that produced this result.
 */
class ResourceResult(
    val dataSource: ImageSource,
    private val mimeType: String?,
    val dataSource2: DataSource,
) : FetchResult() {

    /**
     * Equality compares all three fields. Two results with a null mimeType are equal if the rest
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ResourceResult &&
            dataSource == other.dataSource &&
            mimeType == other.mimeType &&
            dataSource2 == other.dataSource2
    }

    /**
     * This uses the same fields as equals, so equal results always hash alike. A null mimeType
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = dataSource.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + dataSource2.hashCode()
        return result
    }
}
