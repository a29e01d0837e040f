/*
 * Builds image URLs, loads images into views with Glide, and starts camera or gallery picks for an
 * activity. startImageSource is the entry point for picking: it resets capturedImageUri, asks for
 * the needed permission, and on grant launches the camera with a FileProvider URI or opens the
 * gallery. Both use startActivityForResult with this object's request codes. The caller's
 * onActivityResult compares against getCameraRequestCode or getGalleryRequestCode and, for the
 * camera, reads the photo location from getCapturedImageUri. Because this is a singleton object,
 * capturedImageUri is shared by all callers and holds only the most recent pick.
 */
package com.galridex.reader.utility

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import app.attachment.UriPathResolver
import app.attachment.openAppSettings
import app.permission.askPermissionsFromActivity
import com.github.florent37.runtimepermission.PermissionResult
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galridex.applicationlevel.ApplicationLevel
import resources.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

object ImagePickerHelper {

    /**
     * Results come back to the activity's onActivityResult under these codes, and startImageSource
     * takes them to choose between camera and gallery.
     */
    private val CAMERA_REQUEST_CODE = 101
    private val GALLERY_REQUEST_CODE = 102

    /**
     * Shared by loadCourseCover; DiskCacheStrategy.ALL caches both the original and the
     * transformed image on disk.
     */
    private val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

    /* =============================================================
     ImagePickerHelper.kt INSTANCE STATE VARIABLES
   ============================================================= */

    // Stores the generated URI for the camera photo
    private var capturedImageUri: Uri? = null

    /* =============================================================
         IMAGE URL BUILDER
       ============================================================= */

    /**
     * Resolves a sub-path (like "courses/123/cover") to a full URL.
     */
    fun resolveImageUrl(relUrl: String?): String {
        val cloudFrontBase = ApplicationLevel.getInstance().cloudfrontBase

        // A null or empty cloudfrontBase falls back to the BASE_URL endpoint. Either way relUrl is
        // appended as is, so a null relUrl ends the URL with the text null.
        val imageUrl: String = if (cloudFrontBase.isNullOrEmpty()) {
            // Fallback to the configured base URL
            AppConfig.getEndpointUrl("BASE_URL") + relUrl
        } else {
            // Use CloudFront base
            cloudFrontBase + relUrl
        }
        return imageUrl;
    }

    fun buildCourseCoverUrl(
        courseId: String? = null,
        version: Int? = null,
        rawUrl: String? = null
    ): String {

        val cloudFrontBase = ApplicationLevel.getInstance().cloudfrontBase
        val apiBase = AppConfig.getEndpointUrl("BASE_URL")



        // Example: with cloudfrontBase B/, courseId 42 and version 3 the result is
        // B/courses/42/42_scaled_cover.jpg?v=3. Without a cloudfrontBase it is the BASE_URL value
        // followed by courses/42/cover?v=3. A null id or version is concatenated as the text null.
        return if (!cloudFrontBase.isNullOrEmpty()) {
            cloudFrontBase +
                    "courses/" +
                    courseId +
                    "/" +
                    courseId +
                    "_scaled_cover.jpg" +
                    "?v=" +
                    version + ""
        } else {
            apiBase +
                    "courses/" +
                    courseId +
                    "/cover" +
                    "?v=" +
                    version + ""
        }
    }


    /* =============================================================
             CAMERA URI GETTER
           ============================================================= */

    /**
     * Accessor for the captured image URI.
     */
    fun getCapturedImageUri(): Uri? {
        return capturedImageUri
    }

    fun getRealPathFromUri(context: Context, originalImageUri: Uri): String? {
        return UriPathResolver.getRealPathFromURI(context, originalImageUri)
    }

    fun loadImage(imageView: ImageView, url: String?, placeHolder: Int = 0) {
        // Glide.with the view's context ties the request to that screen. Errors such as starting a
        // load for a destroyed activity are printed and swallowed.
        try {
            Glide.with(imageView.context)
                .load(url)
                .placeholder(placeHolder)
                .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadCourseCover(
        imageView: AppCompatImageView?,
        url: String?,
        placeHolder: Int = 0,
        isRoundCorner: Boolean = false
    ) {
        // A placeHolder of 0 picks a random default. nextInt(3)+1 gives 1 to 3 for rounded
        // corners, and nextInt(6)+1 gives 1 to 6 otherwise, so rounded covers only ever use the
        // first three drawables.
        val placeHolder = if (placeHolder != 0) placeHolder else {
            val randomCard = Random().nextInt(if (isRoundCorner) 3 else 6) + 1
            when (randomCard) {
                1 -> R.drawable.ic_placeholder_courses_1
                2 -> R.drawable.ic_placeholder_courses_2
                3 -> R.drawable.ic_placeholder_courses_3
                4 -> R.drawable.ic_placeholder_courses_4
                5 -> R.drawable.ic_placeholder_courses_5
                else -> R.drawable.ic_placeholder_courses_6
            }
        }
        if (imageView != null) {
            try {
                // Loading through the application context ties the request to the application's
                // lifecycle, not the screen's. A null imageView skips the load entirely.
                Glide.with(ApplicationLevel.getInstance())
                    .load(url)
                    .placeholder(placeHolder)
                    .apply(requestOptions)
                    .into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun createImageFile(): File {
        // The timestamp has one-second resolution; createTempFile adds its own unique part to the
        // name, so two photos taken in the same second still get distinct files.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // getExternalFilesDir can return null when external storage is unavailable. createTempFile
        // then falls back to the default temporary directory.
        val storageDir = ApplicationLevel.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }

    fun createTempImageUri(): Uri? {
        // Returns null when there is no external cache directory. Otherwise it returns a file URI
        // in that cache, named with the current millisecond time; the file itself is not created
        // here.
        return ApplicationLevel.getInstance().externalCacheDir?.path?.let {
            File(it, "${System.currentTimeMillis()}pickImageResult.jpeg").toUri()
        }
    }

    fun getCameraRequestCode(): Int {
        return CAMERA_REQUEST_CODE
    }

    fun getGalleryRequestCode(): Int {
        return GALLERY_REQUEST_CODE
    }


    fun openGallery(activity: Activity) {
        // Failures such as no app handling ACTION_PICK are printed and swallowed. In that case
        // nothing opens and no result arrives.
        try {
            val intent = createPickImageIntent()
            activity.startActivityForResult(intent, GALLERY_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createPickImageIntent(): Intent {
        val pickImageIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickImageIntent.type = "image/*"
        return pickImageIntent
    }

    private fun launchCamera(activity: AppCompatActivity) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        var photoFile: File? = null
        try {
            photoFile = createImageFile()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        // If createImageFile threw, photoFile is null and no camera starts, so capturedImageUri
        // keeps the cache URI set by startImageSource. getUriForFile throws
        // IllegalArgumentException if the file lies outside the paths configured for that
        // authority.
        photoFile?.let {
            // STORE this URI in the instance variable. It will never be null here.
            capturedImageUri = FileProvider.getUriForFile(
                ApplicationLevel.getInstance(),
                "com.baatenbazarkibbk.learners.provider",
                it
            )
            // EXTRA_OUTPUT makes the camera app write the full-size photo to this URI. The caller
            // then reads the photo location from getCapturedImageUri rather than from the result
            // intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri)
            activity.startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
        }
    }

    private fun onCameraPermissionGranted(activity: AppCompatActivity, result: PermissionResult) {
        launchCamera(activity)
    }

    private fun onCameraPermissionDenied(activity: AppCompatActivity, result: PermissionResult) {
        // Only a non-empty denied list triggers the toast and the jump to app settings; a null or
        // empty list does nothing.
        if (!result.denied.isNullOrEmpty()) {
            CommonUtility.showToast(
                ApplicationLevel.getInstance().getLocalizedString(
                    R.string.provide_camera_permission,
                    "provide_camera_permission"
                )
            )
            activity.openAppSettings()
        }
    }


    private fun onStoragePermissionGranted(activity: AppCompatActivity, result: PermissionResult) {
        openGallery(activity)
    }

    private fun onStoragePermissionDenied(activity: AppCompatActivity, result: PermissionResult) {
        if (!result.denied.isNullOrEmpty()) {
            CommonUtility.showToast(
                ApplicationLevel.getInstance().getLocalizedString(
                    R.string.provide_storage_permission,
                    "provide_storage_permission"
                )
            )
            activity.openAppSettings()
        }
    }

    /**
     * Starts the image source (Camera or Gallery) based on the request code.
     * Handles permissions automatically.
     */
    fun startImageSource(activity: AppCompatActivity, requestCode: Int) {
        // Resets the shared URI before every pick. For the camera, launchCamera replaces it with
        // the FileProvider URI; for the gallery it stays this cache URI. Any other request code
        // does nothing beyond this reset.
        capturedImageUri = createTempImageUri()
        if (requestCode == CAMERA_REQUEST_CODE) {
            activity.askPermissionsFromActivity(arrayOf(Manifest.permission.CAMERA)) {
                onCameraPermissionGranted(activity, it)
            }.onDenied {
                onCameraPermissionDenied(activity, it)
            }
        } else if (requestCode == GALLERY_REQUEST_CODE) {
            // From API 33 on, the gallery opens without a storage request; earlier versions ask
            // for WRITE_EXTERNAL_STORAGE first and open the gallery only on grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                openGallery(activity)
            } else {
                activity.askPermissionsFromActivity(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    onStoragePermissionGranted(activity, it)
                }.onDenied {
                    onStoragePermissionDenied(activity, it)
                }
            }
        }
    }

}
