package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds dialog_play_audio; its base class finds the views by id. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class DialogPlayAudioBindingImpl extends DialogPlayAudioBinding {

  public DialogPlayAudioBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
