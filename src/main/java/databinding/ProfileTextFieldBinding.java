/*
 * Inflates profile_text_field, a LinearLayout root holding one edit text, and keeps that edit text
 * as a field found once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** View binding for profile_text_field: the views its screen reads. */
public final class ProfileTextFieldBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final AppCompatEditText editText;

  private ProfileTextFieldBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.editText = rootView.findViewById(R.id.edit_text);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProfileTextFieldBinding inflate(LayoutInflater inflater) {
    // No parent: the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  public static ProfileTextFieldBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_text_field, parent, false);
    // Attaching needs a non-null parent. A null parent with attachToParent true throws at addView.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ProfileTextFieldBinding bind(View rootView) {
    // A root other than a LinearLayout makes the cast throw ClassCastException.
    return new ProfileTextFieldBinding((LinearLayout) rootView);
  }
}
