/*
 * Holds the registration sheet's views under a root that must be a LinearLayout. Both inflate
 * overloads end in bind, which casts the root and lets the private constructor find each text and
 * button by id. bind alone serves a view already inflated elsewhere. A missing id leaves its field
 * null rather than failing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** View binding for bottomsheet_registration: the views its screen reads. */
public final class RegistrationSheetBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final LinearLayout contentLayout;
  public final TextView messageText;
  public final TextView newEmailNotice;
  public final TextView termsText;
  public final Button acceptButton;
  public final Button cancelButton;

  private RegistrationSheetBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.contentLayout = rootView.findViewById(R.id.content_layout);
    this.messageText = rootView.findViewById(R.id.message_text);
    this.newEmailNotice = rootView.findViewById(R.id.new_email_notice);
    this.termsText = rootView.findViewById(R.id.terms_text);
    this.acceptButton = rootView.findViewById(R.id.accept_button);
    this.cancelButton = rootView.findViewById(R.id.cancel_button);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout gets no parent layout params and is returned unattached.
   */
  public static RegistrationSheetBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RegistrationSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottomsheet_registration, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static RegistrationSheetBinding bind(View rootView) {
    // A root of another type makes this cast throw ClassCastException.
    return new RegistrationSheetBinding((LinearLayout) rootView);
  }
}
