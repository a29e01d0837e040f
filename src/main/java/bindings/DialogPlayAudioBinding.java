/*
 * Binds an audio player dialog to a play image, a SeekBar and a time label. inflate and bind end
 * in the constructor, which looks each view up once, and DialogPlayAudioBindingImpl calls the same
 * constructor with its component.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.NoVariablesBinding;
import com.galridex.reader.R;

/** Binding for dialog_play_audio: the views its screens read, each found from the root by id. */
public class DialogPlayAudioBinding extends NoVariablesBinding {

  public final AppCompatImageView playButton;
  public final SeekBar seekBar;
  public final AppCompatTextView timeText;

  /**
   * Views are found by id, not by position, so reordering them in the layout does not change which
   * field gets which view.
   */
  protected DialogPlayAudioBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    playButton = root.findViewById(R.id.play_button);
    seekBar = root.findViewById(R.id.seek_bar);
    timeText = root.findViewById(R.id.time_text);
  }

  public static DialogPlayAudioBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_play_audio, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static DialogPlayAudioBinding bind(View root) {
    return new DialogPlayAudioBinding(null, root, 0);
  }
}
