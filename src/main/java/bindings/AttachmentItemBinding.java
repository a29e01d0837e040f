/*
 * Exposes fifteen views of one attachment item, which the layout groups into image, audio and file
 * containers plus a progress bar and two action buttons. inflate builds the tree and hands it to
 * bind. bind, like any direct caller, runs the constructor with no component and zero local
 * fields, and the constructor resolves every view once.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.ViewsOnlyBinding;
import com.galridex.reader.R;

/** Binding for item_attachment: the views its screens read, each found from the root by id. */
public class AttachmentItemBinding extends ViewsOnlyBinding {

  public final FrameLayout imageContainer;
  public final AppCompatImageView ivImage;
  public final AppCompatImageView ivPlayIcon;
  public final AppCompatTextView txtVideoDuration;
  public final LinearLayout audioContainer;
  public final ImageButton ibPlayPause;
  public final SeekBar audioSeekbar;
  public final AppCompatTextView txtAudioDuration;
  public final LinearLayout fileContainer;
  public final AppCompatImageView ivFileIcon;
  public final AppCompatTextView txtFileName;
  public final AppCompatTextView txtFileSize;
  public final ProgressBar uploadProgress;
  public final ImageButton ibRemove;
  public final ImageButton ibAddMore;

  /**
   * The fields are final, so a view swapped into the tree later is not seen, and a missing id
   * yields null.
   */
  protected AttachmentItemBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    imageContainer = root.findViewById(R.id.image_container);
    ivImage = root.findViewById(R.id.iv_image);
    ivPlayIcon = root.findViewById(R.id.iv_play_icon);
    txtVideoDuration = root.findViewById(R.id.txt_video_duration);
    audioContainer = root.findViewById(R.id.audio_container);
    ibPlayPause = root.findViewById(R.id.ib_play_pause);
    audioSeekbar = root.findViewById(R.id.audio_seekbar);
    txtAudioDuration = root.findViewById(R.id.txt_audio_duration);
    fileContainer = root.findViewById(R.id.file_container);
    ivFileIcon = root.findViewById(R.id.iv_file_icon);
    txtFileName = root.findViewById(R.id.txt_file_name);
    txtFileSize = root.findViewById(R.id.txt_file_size);
    uploadProgress = root.findViewById(R.id.upload_progress);
    ibRemove = root.findViewById(R.id.ib_remove);
    ibAddMore = root.findViewById(R.id.ib_add_more);
  }

  public static AttachmentItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root gets layout params suited to it. With
    // attachToRoot false the inflater does not add the root; the next line decides that.
    View root = inflater.inflate(R.layout.item_attachment, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static AttachmentItemBinding bind(View root) {
    return new AttachmentItemBinding(null, root, 0);
  }
}
