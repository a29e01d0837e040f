package app.download.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents information about a block of downloaded data in a download operation.
 *
 */
class DownloadBlockInfo : DownloadBlock {

    /**
     * The identifier of the download this block belongs to.
     */
    override var downloadId: Int = -1
    /**
     * The position of this block within the download.
     */
    override var blockPosition: Int = -1
    /**
     * The starting byte position of this block within the entire download content.
     */
    override var startByte: Long = -1
    /**
     * The ending byte position of this block within the entire download content.
     */
    override var endByte: Long = -1
    /**
     * The number of bytes that have been downloaded for this block.
     */
    override var downloadedBytes: Long = -1

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadBlockInfo> = DownloadBlockInfoCreator()
    }

    /**
     * Every field stays -1 until assigned; the creator relies on this no-arg constructor and then
     * fills the fields in parcel order.
     */
    constructor()

    override fun describeContents(): Int {
        return 0
    }

    override fun hashCode(): Int {
        // Combines every field that equals compares, keeping equal objects' hashes equal; e.g. all
        // fields at -1 give the same hash every time.
        var result = downloadId.hashCode()
        result = 31 * result + blockPosition.hashCode()
        result = 31 * result + startByte.hashCode()
        result = 31 * result + endByte.hashCode()
        result = 31 * result + downloadedBytes.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This is an exact class comparison, so a subclass instance never equals a
        // DownloadBlockInfo even with identical fields.
        if (javaClass != other?.javaClass) return false

        other as DownloadBlockInfo

        if (downloadId != other.downloadId) return false
        if (blockPosition != other.blockPosition) return false
        if (startByte != other.startByte) return false
        if (endByte != other.endByte) return false
        if (downloadedBytes != other.downloadedBytes) return false

        return true
    }

    override fun toString(): String {
        return "DownloadBlock(downloadId=$downloadId, blockPosition=$blockPosition, startByte=$startByte, endByte=$endByte, downloadedBytes=$downloadedBytes)"
    }

    /**
     * Parcel has no field names, so this write order must match createFromParcel exactly: three
     * Ints/Longs in sequence. Reordering either side silently misassigns values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(downloadId)
        dest.writeInt(blockPosition)
        dest.writeLong(startByte)
        dest.writeLong(endByte)
        dest.writeLong(downloadedBytes)
    }

    private class DownloadBlockInfoCreator : Parcelable.Creator<DownloadBlockInfo> {
        override fun createFromParcel(source: Parcel): DownloadBlockInfo {
            return DownloadBlockInfo().apply {
                downloadId = source.readInt()
                blockPosition = source.readInt()
                startByte = source.readLong()
                endByte = source.readLong()
                downloadedBytes = source.readLong()
            }
        }

        override fun newArray(size: Int): Array<DownloadBlockInfo?> {
            return arrayOfNulls(size)
        }
    }
}
