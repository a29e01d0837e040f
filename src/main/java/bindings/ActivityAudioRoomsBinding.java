package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds activity_audio_rooms, whose views no screen reads. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class ActivityAudioRoomsBinding extends NoVariablesBinding {

  public ActivityAudioRoomsBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
