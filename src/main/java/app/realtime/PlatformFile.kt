package app.realtime

/**
 * Represents a platform-independent file.
 *
 * @property[name] name of the file.
 * @property[content] content of the file.
 * @property[size] size of the file in bytes.
 * @property[mimeType] mime type of the file.
 */
public class PlatformFile(
    public val name: String,
    public val content: ByteArray,
    public val size: Long,
    public val mimeType: String?,
) {
    /**
     * Checks if two objects are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes makes an instance never equal to a subclass instance, which
        // keeps equals symmetric.
        if (other?.javaClass != javaClass) return false

        other as PlatformFile

        if (name != other.name) return false
        // ByteArray equality is by reference, so bytes are compared. hashCode must use
        // contentHashCode to stay consistent with this.
        if (!content.contentEquals(other.content)) return false
        if (size != other.size) return false
        if (mimeType != other.mimeType) return false

        return true
    }

    /**
     * Returns the hash code of the object.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + content.contentHashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PlatformFile(name=$name, content=${content.contentToString()}, size=$size, mimeType=$mimeType)"
    }
}
