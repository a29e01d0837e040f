/*
 * Classifies attachments by type label or file extension and opens each kind in a matching viewer:
 * PDFs in a PDF viewer activity, audio in a dialog, video and image sets in their own activities,
 * and CSV files through the system download manager. Most checks first pass the name through
 * stripExtension, which turns "photo.jpg" into "jpg", then compare the result with FileType
 * labels. Downloads go through downloadFile. It checks connectivity and, below API 33, storage
 * permission, then records each queued download id against the asset uuid in downloadIds.
 */
package app.attachment

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.webkit.URLUtil
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.community.fragments.MessageFragment
import app.community.fragments.PlayAudioDialogFragment
import app.permission.askPermissionsFromActivity
import com.github.florent37.runtimepermission.PermissionResult
import app.resources.DrawableRes
import com.community.activities.ChannelDetailsActivity
import com.community.activities.ImagesActivity
import com.community.activities.VideoActivity
import com.rajat.pdfviewer.PdfViewerActivity
import com.galridex.reader.community.Assets
import com.galridex.reader.community.MessageModel
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

object AttachmentOpener {

    // Maps download ids to the uuids of the downloaded assets
    private val downloadIds = HashMap<Long, String>()


        /**
         * Returns true only when the extension, lowercased, equals "mp4" or "video"; a string with
         * no dot is compared whole. Null or empty input gives false. A bare label also matches,
         * since stripExtension("video") returns "video".
         */
        fun isVideo(fileName: String?): Boolean {
            fileName?.let {
                if (fileName.isNotEmpty()) {
                    val videoType = arrayOf(FileType.MP4.label, FileType.VIDEO.label)
                    var video = false
                    for (vType in videoType) {
                        if (stripExtension(fileName)?.lowercase(Locale.ROOT)
                                .equals(vType)
                        ) {
                            video = true
                            break
                        }
                    }
                    return video
                }
            }
            return false
        }

        /**
         * Matches the same way as isVideo, against jpg, png, gif, jpeg, webp and the generic
         * "image" label. "gif" is a literal because FileType has no entry for it. Example:
         * "Cat.PNG" strips to "PNG", lowercases to "png" and matches.
         */
        fun isImage(fileName: String?): Boolean {
            fileName?.let {
                if (it.isNotEmpty()) {
                    val imageType = arrayOf(
                        FileType.JPG.label, FileType.PNG.label,
                        "gif", FileType.JPEG.label, FileType.WEBP.label, FileType.IMAGE.label
                    )
                    var image = false
                    for (iType in imageType) {
                        if (stripExtension(fileName)?.lowercase(Locale.ROOT).equals(iType)) {
                            image = true
                            break
                        }
                    }
                    return image
                }
            }
            return false
        }

        /**
         * Matches mp3, wav, m4a, x-m4a, mpeg and the generic "audio" label, so "track.mpeg" counts
         * as audio, not video.
         */
        fun isAudio(fileName: String?): Boolean {
            fileName?.let {
                if (fileName.isNotEmpty()) {
                    val audioType = arrayOf(
                        FileType.MP3.label,
                        FileType.WAV.label, FileType.M4A.label, FileType.X_M4A.label,
                        FileType.MPEG.label,
                        FileType.AUDIO.label
                    )
                    var audioFound = false
                    for (iType in audioType) {
                        if (stripExtension(fileName)?.lowercase(Locale.ROOT).equals(iType)) {
                            audioFound = true
                            break
                        }
                    }
                    return audioFound
                }
            }
            return false
        }

        /**
         * Collapses a specific type into its generic label, testing image, then audio, then video;
         * anything else is returned unchanged. Example: "jpeg" gives "image", "mp4" gives "video",
         * and "pdf" stays "pdf".
         */
        fun mediaTypeOf(type: String?): String? {
            val fileType = when {
                isImage(type) -> FileType.IMAGE
                isAudio(type) -> FileType.AUDIO
                isVideo(type) -> FileType.VIDEO
                else -> return type
            }
            return fileType.label
        }

        /**
         * Unlike the is* checks, this lookup does not lowercase and is case sensitive, so
         * "notes.csv" gives "csv" while "notes.CSV" gives "none".
         */
        fun typeOfFileName(fileName: String?): String {
            return FileType.find(stripExtension(fileName)).label
        }

        /**
         * Drops everything up to and including the first slash. With no slash, indexOf gives -1,
         * so the whole path is kept. Example: "uploads/a.pdf" gives "a.pdf". Null and empty input
         * give "".
         */
        fun fileNameFromPath(path: String?): String {
            return path?.let {
                if (path.isNotEmpty())
                    path.substring(path.indexOf("/") + 1) else ""
            } ?: ""
        }

        /**
         * Looks the type up as an exact label without stripping, so it expects a bare type such as
         * "pdf" rather than a file name. Labels not named in the when, including NONE, fall back
         * to the unknown icon.
         */
        @androidx.annotation.DrawableRes
        fun iconForType(type: String?): Int {
            return when (FileType.find(type)) {
                FileType.PDF -> DrawableRes.ic_channel_pdf
                FileType.PGN -> DrawableRes.ic_channel_pgn
                FileType.ZIP, FileType.RAR -> DrawableRes.ic_channel_ziprar
                FileType.MP4, FileType.VIDEO -> DrawableRes.ic_channel_video
                FileType.WAV, FileType.MP3, FileType.M4A,
                FileType.X_M4A, FileType.MPEG, FileType.AUDIO -> DrawableRes.ic_channel_audio
                FileType.IMAGE, FileType.SVG, FileType.SVG_XML -> DrawableRes.ic_channel_image
                FileType.PPTX, FileType.PPT -> DrawableRes.ic_channel_ppt
                FileType.CSV -> DrawableRes.ic_channel_csvicon
                else -> DrawableRes.ic_channel_unknown
            }
        }

        /**
         * Takes everything from the first dot and removes every dot in it, so "photo.jpg" becomes
         * "jpg". Null, empty and dot-free input come back unchanged.
         */
        @SuppressLint("DefaultLocale")
        fun stripExtension(fileName: String?): String? {
            if (fileName.isNullOrEmpty()) return fileName
            if (fileName.contains(".").not()) return fileName
            return fileName.substring(fileName.indexOf(".")).replace(".", "")
        }


        /**
         * downloadFile uses this to decide whether a title can serve as the saved file name.
         */
        fun hasKnownType(name: String?): Boolean {
            return typeOfFileName(name) != FileType.NONE.label
        }

        /**
         * Dispatches on file.type in a fixed order: exact "pdf", then audio, video, image and
         * finally exact "csv". A type that matches none of them does nothing.
         */
        fun openAttachment(
            activity: AppCompatActivity,
            messageFragment: MessageFragment?,
            file: Assets,
            message: MessageModel?,
            filesList: ArrayList<Assets>,
            chatType: String? = null,
            senderMessage: MessageModel? = null
        ) {
            if (file.type.equals(FileType.PDF.label)) {
                activity.startActivity(
                    PdfViewerActivity.launchPdfFromUrl(
                        activity,
                        file.url,            // PDF Url
                        file.title,          // PDF Name/Title
                        "",
                        false
                    )
                )
            } else if (isAudio(file.type)) {
                // newInstance may return null, in which case no dialog is shown.
                val audioMessageDialog = PlayAudioDialogFragment.Factory.newInstance(message, file)
                if (audioMessageDialog != null) {
                    audioMessageDialog.show(
                        activity.supportFragmentManager,
                        "tag_sheet_transaction_fragment"
                    )
                }
            } else if (isVideo(file.type)) {
                var intent = Intent(activity, VideoActivity::class.java)
                intent.putExtra("RESOURCE_LINK", file.url)
                activity.startActivity(intent)
            } else if (isImage(file.type)) {
                // The channel comes from the activity when it is a ChannelDetailsActivity,
                // otherwise from the fragment, which may be null.
                Analytics2.trackMediaOpened(
                    if (activity is ChannelDetailsActivity) activity.channel else messageFragment?.channel,
                    senderMessage?.id,
                    mediaType = mediaTypeOf(file.type),
                    messageId = message?.id,
                    chatType = chatType
                )
                // The image viewer pages only through image assets, so non-images in filesList are
                // dropped and the start index is taken within this filtered list. indexOfFirst
                // returns -1 when no uuid matches.
                var mAssetList = ArrayList<Assets>()
                for (currentAsset in filesList) {
                    if (isImage(currentAsset.type)) {
                        mAssetList.add(currentAsset)
                    }
                }
                val startPosition = mAssetList.indexOfFirst { currentAsset ->
                    currentAsset.uuid.equals(file.uuid)
                }
                activity.startActivity(
                    Intent(activity, ImagesActivity::class.java)
                        .putExtra("MESSAGE", message)
                        .putParcelableArrayListExtra("ASSETS", mAssetList)
                        .putExtra("POSITION", startPosition)
                )
            } else if (file.type != null && file.type == "csv") {
                // CSV attachments are downloaded instead of opened, with the "Download Started"
                // toast enabled.
                downloadFile(activity, file, true)
            }
        }


    /**
     * From API 33 it asks for the three media permissions, and on earlier versions for read and
     * write external storage. The grant callback is empty, so only denial is handled: a toast is
     * shown, and the app settings screen opens when any permission is permanently denied.
     */
    fun requestStoragePermission(
        activity: AppCompatActivity,
        assets: Assets,
        showDownloadSuccessMessage: Boolean
    ) {
        val permissionRequest = if (Build.VERSION.SDK_INT >= 33) {
            activity.askPermissionsFromActivity(
                arrayOf(
                    MediaPermissions.imagesPermission(),
                    MediaPermissions.videoPermission(),
                    MediaPermissions.audioPermission()
                )
            )
            { it: PermissionResult -> }
        } else {
            activity.askPermissionsFromActivity(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) { it: PermissionResult -> }
        }
        permissionRequest.onDenied {
            Toast.makeText(
                activity,
                "Kindly provide storage permission",
                Toast.LENGTH_SHORT
            ).show()
            if (!it.foreverDenied.isNullOrEmpty()) {
                activity.openAppSettings()
            }
        }
    }

    /**
     * Returns true once the request is queued. Returns false when offline, or when write
     * permission is missing below API 33; in that case a permission request is started instead and
     * nothing is queued.
     */
    fun downloadFile(
        activity: AppCompatActivity,
        file: Assets,
        showDownloadSuccessMessage: Boolean
    ): Boolean {
        if (activity.isOnline().not()) {
            activity.showToast("Please connect to working internet connection")
            return false
        }

        // From API 33, WRITE_EXTERNAL_STORAGE is not checked and the download goes ahead without a
        // runtime prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestStoragePermission(activity, file, showDownloadSuccessMessage)
                return false
            }
        }

        if (showDownloadSuccessMessage)
            activity.showToast("Download Started")

        val downloadManager =
            activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(file.url))
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setTitle(file.title)
        request.setDescription("Downloading...")
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The title becomes the saved name only if its extension maps to a FileType. Otherwise a
        // name is guessed from the URL, so a title "Report" with no extension is not used.
        val downloadFileName = file.title?.takeIf { hasKnownType(it) }
            ?: URLUtil.guessFileName(file.url, null, null)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName)
        request.setMimeType("*/*")
        // downloadIds is keyed by the id that enqueue returns. Assets without a uuid are still
        // queued but not recorded.
        val downloadId = downloadManager.enqueue(request)
        file.uuid?.let { downloadIds[downloadId] = it }
        Log.d("Downloading", "downloadFile: $downloadIds")
        return true
    }


    // region Enums

    enum class FileType(val label: String) {
        /**
         * Labels are lowercase and compared exactly. IMAGE, VIDEO and AUDIO are generic labels;
         * the rest are extensions or MIME subtypes such as svg+xml and x-m4a.
         */
        IMAGE("image"),
        VIDEO("video"),
        MP4("mp4"),
        PGN("pgn"),
        PDF("pdf"),
        ZIP("zip"),
        PPT("ppt"),
        PPTX("pptx"),
        RAR("rar"),

        JPEG("jpeg"),
        JPG("jpg"),
        PNG("png"),

        SVG("svg"),
        WEBP("webp"),

        SVG_XML("svg+xml"),
        MP3("mp3"),
        AUDIO("audio"),
        WAV("wav"),
        M4A("m4a"),
        X_M4A("x-m4a"),
        MPEG("mpeg"),
        CSV("csv"),
        /**
         * NONE is the fallback from find, and hasKnownType treats it as an unknown type.
         */
        NONE("none");

        companion object FileTypeLookup {
            /**
             * Exact, case-sensitive label match over all entries. Null or unmatched input yields
             * NONE, never null.
             */
            infix fun find(label: String?): FileType {
                return values().firstOrNull { it.label == label } ?: NONE
            }
        }
    }
}
