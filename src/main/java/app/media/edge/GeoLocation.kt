/*
 * Holds a latitude and longitude as 32-bit floats plus an optional region name, and converts them
 * to and from protobuf bytes via the companion ADAPTER. A coordinate is written only when it
 * differs from 0.0f by boxed equality. The region follows presence rules instead: null is omitted,
 * but an empty string is written. decode starts from those same defaults and keeps unrecognised
 * tags in unknownFields. redact is the only step that drops them.
 */
package app.media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Coordinates default to 0.0f, but region defaults to null, so an absent region and an empty one
 * stay distinct.
 */
class GeoLocation(
    val latitude: Float = 0.0f,
    val longitude: Float = 0.0f,
    val region: String? = null,
    unknownFields: ByteString = ByteString.Companion.EMPTY,
) : Message<GeoLocation, Nothing>(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is GeoLocation) return false
        if (unknownFields != other.unknownFields) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (region != other.region) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in super.hashCode. A result of 0 counts as not cached and is
        // recomputed on each call.
        var result = super.hashCode
        if (result != 0) return result
        result = unknownFields.hashCode()
        result = result * 37 + latitude.hashCode()
        result = result * 37 + longitude.hashCode()
        result = result * 37 + (region?.hashCode() ?: 0)
        super.hashCode = result
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Latitude and longitude are always printed; the region appears only when it is non-null,
        // and it is passed through sanitize.
        result += """latitude=$latitude"""
        result += """longitude=$longitude"""
        if (region != null) result += """region=${sanitize(region)}"""
        return result.joinToString(prefix = "GeoLocation{", separator = ", ", postfix = "}")
    }

    override fun newBuilder(): Nothing =

        throw AssertionError("Builders are deprecated and only available in proto2 syntax!")


    companion object {
        private const val serialVersionUID: Long = 0L

        @JvmField
        val ADAPTER: ProtoAdapter<GeoLocation> = object : ProtoAdapter<GeoLocation>(
            FieldEncoding.LENGTH_DELIMITED,
            GeoLocation::class,
            "type.googleapis.com/media.edge.GeoLocation",
            Syntax.PROTO_3,
            null,
            "media/client_edge.proto"
        ) {
            // Boxed equality: -0.0f counts as a non-default value and is written
            override fun encodedSize(value: GeoLocation): Int {
                // Each written coordinate costs 5 bytes: 1 key byte plus 4 fixed-width float
                // bytes. For example, latitude 51.5f with longitude 0.0f and a null region gives 5
                // bytes plus the size of unknownFields.
                var size = value.unknownFields.size
                if (!value.latitude.equals(0.0f)) size += ProtoAdapter.FLOAT.encodedSizeWithTag(
                    1,
                    value.latitude
                )
                if (!value.longitude.equals(0.0f)) size += ProtoAdapter.FLOAT.encodedSizeWithTag(
                    2,
                    value.longitude
                )
                // A null region adds nothing. An empty region still costs 2 bytes, a key and a
                // zero length.
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.region)
                return size
            }

            override fun encode(writer: ProtoWriter, value: GeoLocation) {
                if (!value.latitude.equals(0.0f)) ProtoAdapter.FLOAT.encodeWithTag(
                    writer,
                    1,
                    value.latitude
                )
                if (!value.longitude.equals(0.0f)) ProtoAdapter.FLOAT.encodeWithTag(
                    writer,
                    2,
                    value.longitude
                )
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.region)
                // Unknown fields are appended after tags 1 to 3, matching the total from
                // encodedSize.
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: GeoLocation) {
                // Because the reverse writer prepends, it runs unknown fields, then region,
                // longitude and latitude. The resulting bytes match the forward encode.
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.region)
                if (!value.longitude.equals(0.0f)) ProtoAdapter.FLOAT.encodeWithTag(
                    writer,
                    2,
                    value.longitude
                )
                if (!value.latitude.equals(0.0f)) ProtoAdapter.FLOAT.encodeWithTag(
                    writer,
                    1,
                    value.latitude
                )
            }

            // Every known field survives; only the unrecognised tag bytes are cleared.
            override fun redact(value: GeoLocation): GeoLocation = GeoLocation(

                latitude = value.latitude,

                longitude = value.longitude,

                region = value.region,

                unknownFields = ByteString.EMPTY

            )


            override fun decode(reader: ProtoReader): GeoLocation {
                // A coordinate missing from the input decodes as 0.0f, and a missing region as
                // null.
                var latitude: Float = 0.0f
                var longitude: Float = 0.0f
                var region: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> latitude = ProtoAdapter.FLOAT.decode(reader)
                        2 -> longitude = ProtoAdapter.FLOAT.decode(reader)
                        // A repeated tag replaces the earlier value, so the last record wins.
                        3 -> region = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return GeoLocation(
                    latitude = latitude,
                    longitude = longitude,
                    region = region,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
