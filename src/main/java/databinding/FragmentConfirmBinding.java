/*
 * Inflates fragment_confirm and finds its submit and cancel buttons once, so a caller reads them
 * as fields after one inflate call.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/** View binding of fragment_confirm: the poll submit confirmation with its submit and cancel buttons. */
public final class FragmentConfirmBinding implements ViewBinding {
  private final View root;
  public final Button submitButton;
  public final Button cancelButton;

  private FragmentConfirmBinding(View root) {
    this.root = root;
    submitButton = root.findViewById(R.id.submit_button);
    cancelButton = root.findViewById(R.id.cancel_button);
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  public static FragmentConfirmBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching. When attachToParent is true the parent
    // must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentConfirmBinding(root);
  }
}
