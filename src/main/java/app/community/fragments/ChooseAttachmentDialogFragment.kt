/*
 * Bottom sheet that offers its parent MessageFragment ways to add attachments. It lists up to 20
 * of the newest images and videos on external storage for inline selection, and its buttons hand
 * permission requests back to the parent before closing. Every handler casts parentFragment to
 * MessageFragment, so the sheet must be shown from that fragment's child fragment manager. The
 * recent list is filled once in onViewCreated, and the adapter built there is what
 * onAddSelectedImagesClick reads later.
 */
package app.community.fragments

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.loader.content.CursorLoader
import app.R
import app.attachment.Analytics2
import app.attachment.AttachmentOpener
import app.attachment.MediaPicker
import app.attachment.showToast
import app.community.adapters.ImageSelectAdapter
import bindings.AttachmentBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import models.Attachment
import java.io.File

class ChooseAttachmentDialogFragment : BottomSheetDialogFragment() {

    lateinit var binding: AttachmentBinding

    private val TAG: String = "ChooseAttachmentDialogF"

    companion object {
        /**
         * The flag is stored only when it is given. A plain newInstance() leaves the key absent,
         * so getBoolean later yields false.
         */
        fun newInstance(isFromProfile: Boolean? = null): ChooseAttachmentDialogFragment {
            val bundle = Bundle()
            if (isFromProfile != null) {
                bundle.putBoolean("IS_FROM_PROFILE", isFromProfile)
            }
            val fragment = ChooseAttachmentDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getTheme(): Int = R.style.CustomBottomSheetDialog

    /**
     * Queries MediaStore synchronously through CursorLoader.loadInBackground, newest DATE_ADDED
     * first, keeping only the DATA path column. An empty result hides the list and its label. A
     * null cursor gives a null count, so it takes the else branch, reads nothing and still
     * installs an empty adapter. Any exception is printed, and the adapter field keeps its
     * previous value.
     */
    fun loadRecentImages() {
        try {
            val attachments = ArrayList<Attachment>()
            val currentUri = MediaStore.Files.getContentUri("external")
            val projection = arrayOf(MediaStore.Files.FileColumns.DATA)
            val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            val sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
            val cursorLoader: CursorLoader = CursorLoader(requireContext(),
                currentUri,
                projection,
                selection,
                null,
                sortOrder)
            val cursor: Cursor? = cursorLoader.loadInBackground()
            if (cursor?.count == 0) {
                binding.recentImagesList.visibility = View.GONE
                binding.recentImagesLabel.visibility = View.GONE
            } else {
                // The loop stops after 20 attachments, so at most the 20 newest matching files are
                // shown.
                while (cursor != null && cursor.moveToNext() && attachments.size < 20) {
                    val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                    // fileName drops everything up to and including the first slash and is used
                    // only for logging. For example, "/storage/a.jpg" gives "storage/a.jpg".
                    val fileName = path?.substring(path.indexOf("/") + 1, path.length)
                    Log.d(TAG, "getRecentImages: $fileName")
                    attachments.add(Attachment(path, "image"))
                }
            }
            cursor?.close()

            // The fragment itself is passed to the adapter. The same adapter is kept in the field
            // that onAddSelectedImagesClick reads.
            adapter = ImageSelectAdapter(requireActivity() as AppCompatActivity, attachments, this)
            binding.recentImagesList.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var adapter: ImageSelectAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_choose_attachment, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hiding the cancel button is the only effect of the profile flag in this class.
        val isFromProfile = arguments?.getBoolean("IS_FROM_PROFILE")
        if (isFromProfile == true) {
            binding.cancelButton.visibility = View.GONE
        }

        binding.pickFilesButton.setOnClickListener {
            onPickFilesClick(it)
        }

        binding.cancelButton.setOnClickListener {
            onCancelClick(it)
        }

        binding.pickImagesButton.setOnClickListener {
            onPickImagesClick(it)
        }

        binding.addSelectedButton.setOnClickListener {
            onAddSelectedImagesClick(it)
        }

        loadRecentImages()

    }

    private fun onPickFilesClick(view: View) {
        MediaPicker.requestMediaPermission(parentFragment as MessageFragment, MediaPicker.getCameraRequestCode())
        dismiss()
    }

    private fun onCancelClick(view: View) {
        (parentFragment as MessageFragment).requestStoragePermission(false)
        dismiss()
    }

    private fun onPickImagesClick(view: View) {
        MediaPicker.requestMediaPermission(parentFragment as MessageFragment, MediaPicker.getStorageRequestCode())
        dismiss()
    }

    /**
     * Walks the selected items in order. For each, the file's type and size are logged, and its
     * path is added to the parent. If the parent's attachment adapter already holds an item with
     * an equal path, a toast is shown and the sheet is dismissed instead. If adapter is still
     * null, nothing happens.
     */
    private fun onAddSelectedImagesClick(view: View) {
        adapter?.items?.run {
            this.filter {
                it.isSelected
            }.apply {
                this.forEach {
                    // File.length returns 0 for a path that does not exist, so the logged size is
                    // 0 in that case.
                    val size = File(it.path).length()
                    Analytics2.logFileSelected(AttachmentOpener.typeOfFileName(it.path), size)
                    val fragment = parentFragment as MessageFragment
                    val attachment = fragment.getAttachmentAdapter()?.items?.find { attachment -> attachment.path?.let { filePath ->
                        filePath == it.path } == true
                    }
                    if (attachment == null) {
                        fragment.addAttachment(it.path)
                    } else {
                        requireActivity().showToast("Image already added")
                        dismiss()
                    }
                }
            }
        }
    }
}
