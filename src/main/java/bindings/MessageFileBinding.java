/*
 * Exposes every view of a message attachment row: the image, the video thumbnail with its
 * duration, the file icon with name and size, and the audio player with play button, seek bar and
 * duration. Each kind has its own container field alongside its inner views. The constructor looks
 * up all thirteen fields once from the root, and both inflate and bind end there. A field is null
 * when the layout lacks its id.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.ViewsOnlyBinding;
import com.galridex.reader.R;

/** Binding for item_message_file: the views its screens read, each found from the root by id. */
public class MessageFileBinding extends ViewsOnlyBinding {

  public final FrameLayout imageLayout;
  public final AppCompatImageView ivImage;
  public final FrameLayout videoLayout;
  public final AppCompatImageView ivVideoThumbnail;
  public final AppCompatTextView txtVideoDuration;
  public final LinearLayout fileLayout;
  public final AppCompatImageView ivFileIcon;
  public final AppCompatTextView txtFileName;
  public final AppCompatTextView txtFileSize;
  public final LinearLayout audioLayout;
  public final ImageButton ibPlayPause;
  public final SeekBar audioSeekbar;
  public final AppCompatTextView txtAudioDuration;

  /**
   * component and localFieldCount go straight to the base class; bind always passes null and 0.
   */
  protected MessageFileBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    imageLayout = root.findViewById(R.id.image_layout);
    ivImage = root.findViewById(R.id.iv_image);
    videoLayout = root.findViewById(R.id.video_layout);
    ivVideoThumbnail = root.findViewById(R.id.iv_video_thumbnail);
    txtVideoDuration = root.findViewById(R.id.txt_video_duration);
    fileLayout = root.findViewById(R.id.file_layout);
    ivFileIcon = root.findViewById(R.id.iv_file_icon);
    txtFileName = root.findViewById(R.id.txt_file_name);
    txtFileSize = root.findViewById(R.id.txt_file_size);
    audioLayout = root.findViewById(R.id.audio_layout);
    ibPlayPause = root.findViewById(R.id.ib_play_pause);
    audioSeekbar = root.findViewById(R.id.audio_seekbar);
    txtAudioDuration = root.findViewById(R.id.txt_audio_duration);
  }

  public static MessageFileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; the row is attached separately when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_message_file, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static MessageFileBinding bind(View root) {
    return new MessageFileBinding(null, root, 0);
  }
}
