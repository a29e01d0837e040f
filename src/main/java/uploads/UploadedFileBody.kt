package uploads

import kotlinx.serialization.Serializable

/** The body of a file chat message: receivers read it by the keys name, link and size. */
@Serializable
data class UploadedFileBody(val name: String?, val link: String?, val size: Long)
