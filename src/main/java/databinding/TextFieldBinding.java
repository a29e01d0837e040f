/*
 * Binds the text_field layout, whose root is a LinearLayout. Both inflate overloads end in bind,
 * which casts the root and looks up the input layout and its edit text by id once. getRoot returns
 * the LinearLayout type, so callers need no cast.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/** View binding for text_field: the views its screen reads. */
public final class TextFieldBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextInputLayout inputLayout;
  public final TextInputEditText edt;

  private TextFieldBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.inputLayout = rootView.findViewById(R.id.input_layout);
    this.edt = rootView.findViewById(R.id.edt);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no parent layout params and addView is never reached.
   */
  public static TextFieldBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because addView is called on it after inflation.
   */
  public static TextFieldBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.text_field, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * The cast throws ClassCastException when rootView is not a LinearLayout, so bind suits only a
   * text_field root or a view of the same type.
   */
  public static TextFieldBinding bind(View rootView) {
    return new TextFieldBinding((LinearLayout) rootView);
  }
}
