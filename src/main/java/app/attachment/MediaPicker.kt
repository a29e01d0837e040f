/*
 * Starts camera capture, or a document picker for images and videos, through
 * startActivityForResult after runtime permission prompts, and loads pictures into image views
 * with Glide. requestMediaPermission is the entry point. It first stores a cache-file Uri in
 * pendingPhotoUri; once camera permission is granted, launchCamera replaces it with a FileProvider
 * Uri for the new photo file. The caller's result handler reads that Uri back through
 * getPendingPhotoUri, along with the request codes. The Glide helpers use glideOptions or
 * ImageLoadListener, which shows a coloured initial in a text view when a load fails.
 */
package app.attachment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.permission.askPermissions
import app.resources.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object MediaPicker {

    private const val REQUEST_CAMERA = 101
    private const val REQUEST_STORAGE = 102

    private var pendingPhotoUri: Uri? = null

    /**
     * Glide listener used by loadImage that replaces a failed picture with an initial in the given
     * text view. The text view is touched only when it and uid are both present.
     */
    class ImageLoadListener(
        private val name: String?,
        private val textView: AppCompatTextView?,
        private val uid: String?,
        private val imageView: AppCompatImageView
    ) : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            Log.d("ImageUtil", "onLoadFailed: ")
            // A null or empty name falls back to "O", so firstLetter gets a non-empty string.
            val safeName = if (name.isNullOrEmpty()) "O" else name
            if (textView != null && !uid.isNullOrEmpty()) {
                // colorPairFor receives the uid's hash code and returns text and background colour
                // resources, which are resolved against the image view's context.
                val (textColor, bgColor) = colorPairFor(uid.hashCode())
                textView.setTextColor(
                    ContextCompat.getColor(imageView.context, textColor)
                )
                textView.setBackgroundColor(
                    ContextCompat.getColor(imageView.context, bgColor)
                )
                textView.text = firstLetter(safeName).uppercase()
                textView.visibility = View.VISIBLE
            }
            // Returning false lets Glide carry on with its own failure handling, so the default
            // avatar error drawable is still set.
            return false
        }

        /**
         * Returning false lets Glide set the loaded drawable on the target as usual.
         */
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean = false
    }

    /**
     * Callers compare these codes with the request code passed back to onActivityResult.
     */
    fun getCameraRequestCode(): Int = REQUEST_CAMERA

    fun getStorageRequestCode(): Int = REQUEST_STORAGE

    /**
     * Holds whichever Uri was set last: the cache Uri from requestMediaPermission or the
     * FileProvider Uri from launchCamera.
     */
    fun getPendingPhotoUri(): Uri? = pendingPhotoUri

    @Throws(IOException::class)
    private fun createImageFile(context: Context): File {
        // createTempFile adds random characters between the prefix and suffix, so two files made
        // in the same second still differ. If the external pictures directory is unavailable,
        // storageDir is null and the system temp directory is used.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }

    fun createCacheUri(context: Context): Uri? =
        context.externalCacheDir?.let {
            Uri.fromFile(File(it.path, "${System.currentTimeMillis()}pickImageResult.jpeg"))
        }

    private fun createPickIntent(): Intent {
        val getIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        }
        return getIntent
    }

    private fun launchCamera(fragment: Fragment) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Nothing happens when no app handles image capture, and pendingPhotoUri keeps the value
        // set by requestMediaPermission.
        if (intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile(fragment.requireActivity())
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            if (photoFile != null) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared in the manifest, or getUriForFile throws IllegalArgumentException.
                pendingPhotoUri = FileProvider.getUriForFile(
                    fragment.requireActivity(),
                    fragment.requireActivity().packageName + ".provider",
                    photoFile
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingPhotoUri)
                // With EXTRA_OUTPUT set, the camera writes the photo to pendingPhotoUri rather
                // than returning it in the result intent.
                fragment.startActivityForResult(intent, REQUEST_CAMERA)
            }
        }
    }

    fun launchFilePicker(fragment: Fragment) {
        // Exceptions, such as having no handler for the open-document intent, are logged and
        // swallowed.
        try {
            fragment.startActivityForResult(createPickIntent(), REQUEST_STORAGE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestMediaPermission(fragment: Fragment, requestCode: Int) {
        // Runs before any prompt and for every request code, including unknown ones, so
        // pendingPhotoUri is overwritten on each call.
        pendingPhotoUri = createCacheUri(fragment.requireContext())
        when (requestCode) {
            REQUEST_CAMERA -> {
                askPermissions(fragment, arrayOf(Manifest.permission.CAMERA)) {
                    launchCamera(fragment)
                }.onDenied {
                    // Reacts only when the permission is permanently denied; a plain denial does
                    // nothing.
                    if (!it.foreverDenied.isNullOrEmpty()) {
                        fragment.requireContext().toast("Kindly provide camera permission")
                        fragment.requireActivity().openAppSettings()
                    }
                }
            }
            REQUEST_STORAGE -> {
                // From API 33 the picker opens without asking for storage permission.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    askPermissions(fragment, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        launchFilePicker(fragment)
                    }.onDenied {
                        if (!it.foreverDenied.isNullOrEmpty()) {
                            fragment.requireContext().toast("Kindly provide storage permission")
                            fragment.requireActivity().openAppSettings()
                        }
                    }
                } else {
                    launchFilePicker(fragment)
                }
            }
        }
    }

    fun loadRoundedImage(view: AppCompatImageView?, imageUrl: String?) {
        view?.let {
            try {
                Log.d("loadRoundedImage", "loadRoundedImage: loadRoundedImage: $imageUrl")
                // A failed load shows the default avatar, and any exception thrown while building
                // the request is ignored.
                Glide.with(view.context).load(imageUrl).error(
                    DrawableRes.default_avatar
                ).apply(glideOptions).transform(CenterCrop())
                    .transform(RoundedCorners(dp(4F).toInt())).into(view)
            } catch (e: Exception) { }
        }
    }

    fun loadImage(
        imageView: AppCompatImageView?, imageUrl: String?, textView: AppCompatTextView? = null,
        name: String? = null, uid: String? = null
    ) {
        imageView?.let {
            try {
                Glide.with(imageView.context)
                    .load(imageUrl)
                    .apply(RequestOptions().error(DrawableRes.default_avatar))
                    .listener(
                        ImageLoadListener(
                            name,
                            textView,
                            uid,
                            imageView
                        )
                    )
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun loadFileImage(imageView: AppCompatImageView, imageFile: File?) {
        try {
            Log.d("TAG", "loadImage: ${imageFile?.absolutePath}")
            Glide.with(imageView.context)
                .load(imageFile)
                .into(imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Initialised when the object is first used, before any of its functions run.
     * DiskCacheStrategy.ALL caches both the original and the transformed data on disk.
     */
    private val glideOptions =
        RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)

    /**
     * Returns UriPathResolver's result as is, which may be null.
     */
    fun resolveFilePath(context: Context, originalImageUri: Uri): String? =
        UriPathResolver.getRealPathFromURI(context, originalImageUri)

    /**
     * Only builds a millis-named .mp3 path in external cache. The file is not created, and null is
     * returned when external cache is unavailable.
     */
    fun createAudioFilePath(context: Context): String? {
        val parent = context.externalCacheDir
        val temp = parent?.let { File(it.path, "${System.currentTimeMillis()}.mp3") }
        return temp?.absolutePath
    }

}
