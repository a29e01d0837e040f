package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import app.databinding.NoVariablesBinding;

/**
 * Binds item_audio_room_user, whose views no screen reads. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class ItemAudioRoomUserBinding extends NoVariablesBinding {

  public ItemAudioRoomUserBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
