package app.upload

import com.galridex.reader.community.Assets

/** A file waiting in the chat composer: its upload progress and, once uploaded, its asset. */
class Attachment(
    val path: String,
    var thumbnail: String? = null,
    var progress: Int = 0,
    var uploadStatus: UploadStatus = UploadStatus.UPLOADING,
    var asset: Assets? = null
)
