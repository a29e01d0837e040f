/*
 * Wraps the confirm_bottom_sheet layout: inflate builds the view tree, and the private constructor
 * looks up the title text and the yes and no buttons once, so callers read them as fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/** View binding for confirm_bottom_sheet: a title and the yes / no buttons. */
public final class ConfirmBottomSheetBinding implements ViewBinding {
  private final View root;
  public final TextView titleText;
  public final MaterialButton yesButton;
  public final MaterialButton noButton;

  private ConfirmBottomSheetBinding(View root) {
    this.root = root;
    titleText = root.findViewById(R.id.title_text);
    yesButton = root.findViewById(R.id.yes_button);
    noButton = root.findViewById(R.id.no_button);
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  public static ConfirmBottomSheetBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container, and the caller
    // must attach the root itself.
    return new ConfirmBottomSheetBinding(inflater.inflate(R.layout.confirm_bottom_sheet, null, false));
  }
}
