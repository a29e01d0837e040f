/*
 * Declares the room socket's stage messages and their Wire proto3 adapters. Grant, deny and leave
 * share one private UserIdsAdapter, which reads each class's list through a getter lambda and
 * builds instances through its constructor reference, so the three differ only in type and name.
 * StageRequest holds one user id. GetStageRequestsResponse nests a repeated StageRequest list and
 * encodes each entry through StageRequest's adapter.
 */
package stage

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString
import kotlin.reflect.KClass

// The stage messages of the room socket (socket/stage.proto): grant, deny and leave carry the user
// ids they act on; the stage requests list answers GET_STAGE_REQUESTS.

/** The adapter of a message whose only field is the repeated user ids (field 1). */
private class UserIdsAdapter<M : Message<M, Nothing>>(
    type: KClass<M>,
    name: String,
    private val userIds: (M) -> List<String>,
    private val create: (List<String>, ByteString) -> M,
) : ProtoAdapter<M>(FieldEncoding.LENGTH_DELIMITED, type, "type.googleapis.com/stage.$name", PROTO_3, null, "socket/stage.proto") {
    /**
     * Strings are never packed, so each id is its own tag-1 entry. For example, ["a", "bc"] costs
     * (1 + 1 + 1) + (1 + 1 + 2) = 7 bytes; an empty list costs 0.
     */
    override fun encodedSize(value: M): Int =
        value.unknownFields.size + STRING.asRepeated().encodedSizeWithTag(1, userIds(value))

    override fun encode(writer: ProtoWriter, value: M) {
        // Ids are written in list order, and an empty string in the list is still written, unlike
        // a proto3 singular field.
        STRING.asRepeated().encodeWithTag(writer, 1, userIds(value))
        writer.writeBytes(value.unknownFields)
    }

    override fun decode(reader: ProtoReader): M {
        val ids = mutableListOf<String>()
        // Each tag-1 entry appends one id, so decode returns the ids in wire order and keeps
        // duplicates.
        val unknownFields = reader.forEachTag { tag ->
            when (tag) {
                1 -> ids.add(STRING.decode(reader))
                else -> reader.readUnknownField(tag)
            }
        }
        // The create lambda is the subclass's constructor, so the caller gets its own message type
        // back.
        return create(ids, unknownFields)
    }

    /**
     * Keeps the ids and drops the unknown fields.
     */
    override fun redact(value: M): M = create(userIds(value), ByteString.EMPTY)
}

/** Lets the listed users onto the stage (GRANT_STAGE_REQUEST). */
class GrantStageRequest(
    val userIds: List<String> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<GrantStageRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        // JvmField makes ADAPTER a static field of GrantStageRequest for Java callers.
        @JvmField
        val ADAPTER: ProtoAdapter<GrantStageRequest> =
            UserIdsAdapter(GrantStageRequest::class, "GrantStageRequest", { it.userIds }, ::GrantStageRequest)
    }
}

/** Turns down the listed users' stage requests (DENY_STAGE_REQUEST). */
class DenyStageRequest(
    val userIds: List<String> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<DenyStageRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DenyStageRequest> =
            UserIdsAdapter(DenyStageRequest::class, "DenyStageRequest", { it.userIds }, ::DenyStageRequest)
    }
}

/** Takes the listed users off the stage (LEAVE_STAGE): self when leaving, others when kicked. */
class LeaveStageRequest(
    val userIds: List<String> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<LeaveStageRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<LeaveStageRequest> =
            UserIdsAdapter(LeaveStageRequest::class, "LeaveStageRequest", { it.userIds }, ::LeaveStageRequest)
    }
}

/** One pending stage request: the user who asked (field 1). */
class StageRequest(
    val userId: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<StageRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<StageRequest> = object : ProtoAdapter<StageRequest>(
            FieldEncoding.LENGTH_DELIMITED, StageRequest::class,
            "type.googleapis.com/stage.StageRequest", PROTO_3, null, "socket/stage.proto",
        ) {
            // An empty userId adds nothing, so StageRequest("") encodes to zero bytes; "u1"
            // encodes to 4.
            override fun encodedSize(value: StageRequest): Int = value.unknownFields.size +
                (if (value.userId != "") STRING.encodedSizeWithTag(1, value.userId) else 0)

            // Encode skips the same empty id that encodedSize leaves out, so the length prefix
            // that GetStageRequestsResponse writes for a nested request matches its bytes.
            override fun encode(writer: ProtoWriter, value: StageRequest) {
                if (value.userId != "") STRING.encodeWithTag(writer, 1, value.userId)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): StageRequest {
                var userId = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 repeats, the last id read is kept.
                        1 -> userId = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return StageRequest(userId, unknownFields)
            }

            // Keeps the id and drops the unknown fields.
            override fun redact(value: StageRequest) = StageRequest(value.userId)
        }
    }
}

/** The pending stage requests, in the server's order (field 1). */
class GetStageRequestsResponse(
    val requests: List<StageRequest> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetStageRequestsResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError("Builders are only available in proto2 syntax")

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<GetStageRequestsResponse> = object : ProtoAdapter<GetStageRequestsResponse>(
            FieldEncoding.LENGTH_DELIMITED, GetStageRequestsResponse::class,
            "type.googleapis.com/stage.GetStageRequestsResponse", PROTO_3, null, "socket/stage.proto",
        ) {
            // Each request is a nested length-delimited entry. For example, "u1" costs its 4 bytes
            // plus a tag byte and a length byte, 6 in all, and even an empty request costs 2.
            override fun encodedSize(value: GetStageRequestsResponse): Int =
                value.unknownFields.size + StageRequest.ADAPTER.asRepeated().encodedSizeWithTag(1, value.requests)

            override fun encode(writer: ProtoWriter, value: GetStageRequestsResponse) {
                StageRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.requests)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): GetStageRequestsResponse {
                val requests = mutableListOf<StageRequest>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Every tag-1 entry is decoded as a whole StageRequest and appended,
                        // keeping the server's order.
                        1 -> requests.add(StageRequest.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return GetStageRequestsResponse(requests, unknownFields)
            }

            // The requests are passed through as they are, with their own unknown fields; only
            // this message's unknown fields are dropped.
            override fun redact(value: GetStageRequestsResponse) = GetStageRequestsResponse(value.requests)
        }
    }
}
