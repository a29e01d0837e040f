package app.download.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import java.io.Serializable
import java.util.HashMap

/**
 * Represents additional data or metadata associated with a download.
 */
open class Extras : Parcelable, Serializable {
    private val data: Map<String, String>

    // Companion object
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Extras> = ExtrasCreator()
        /**
         * An empty instance of Extras.
         */
        @JvmStatic
        val EMPTY = Extras(mapOf())
    }

    /**
     * The map is kept by reference, not copied, so later changes to a mutable map passed in show
     * through this instance.
     */
    constructor(data: Map<String, String>) {
        this.data = data
    }

    /**
     * Creates a copy of the current Extras instance.
     *
     * @return a new Extras instance with the same data.
     */
    open fun copy(): Extras {
        return Extras(data.toMap())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is open, so this check keeps a subclass from ever equalling a plain Extras
        // with the same data.
        if (javaClass != other?.javaClass) return false
        other as Extras
        return data == other.data
    }

    /**
     * Retrieves the data stored within the Extras instance.
     *
     * @return A copy of the underlying data map to prevent external modification.
     */
    fun getData(): Map<String, String> {
        return data.toMap()
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    /**
     * Checks if the 'data' of this object is empty.
     *
     * @return `true` if the 'data' is empty, `false` otherwise.
     */
    fun isEmpty(): Boolean {
        return data.isEmpty()
    }

    /**
     * Converts the data to a JSON string representation using `org.json.JSONObject`.
     *
     * @return A JSON string representing the data. Returns "{}" if the data is empty.
     */
    fun toJsonString(): String {
        if (isEmpty()) {
            return "{}"
        }
        return JSONObject(getData()).toString()
    }

    /**
     * Creates a [DownloadState] from a mutable copy of the data.
     *
     * @return A [DownloadState] holding a copy of the data.
     */
    fun toHeaders(): DownloadState {
        // toMutableMap builds a new map, so edits through the returned state never reach this
        // instance's data.
        return DownloadState(data.toMutableMap())
    }

    override fun toString(): String {
        return toJsonString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Always written as a HashMap copy whatever Map type backs data, because createFromParcel
        // casts the read value to HashMap.
        dest.writeSerializable(HashMap(data))
    }

    /**
     * A [Parcelable.Creator] implementation for [Extras].
     *
     * This object is responsible for creating new instances of the [Extras] class from parcels.
     */
    private class ExtrasCreator : Parcelable.Creator<Extras> {
        override fun createFromParcel(source: Parcel): Extras {
            // The cast is unchecked, so a value of another serialized type throws
            // ClassCastException here. Wrong entry types surface only when read.
            val d = source.readSerializable()
            @Suppress("UNCHECKED_CAST")
            return Extras(d as HashMap<String, String>)
        }

        override fun newArray(size: Int): Array<Extras?> {
            return arrayOfNulls(size)
        }

    }
}
