/*
 * Inflates phone_field and keeps its title text, the ccp picker and the phone number edit text,
 * each found once by id in the private constructor that bind runs.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

/** View binding for phone_field: the views its screen reads. */
public final class PhoneFieldBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView txtTitle;
  public final CountryCodePicker ccp;
  public final AppCompatEditText edtPhoneNumber;

  private PhoneFieldBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.txtTitle = rootView.findViewById(R.id.txt_title);
    this.ccp = rootView.findViewById(R.id.ccp);
    // If edt_phone_number is missing from the layout, this field is null.
    this.edtPhoneNumber = rootView.findViewById(R.id.edt_phone_number);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PhoneFieldBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhoneFieldBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // With a parent given, LayoutInflater builds layout params from it without attaching.
    // Attaching follows only if asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.phone_field, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static PhoneFieldBinding bind(View rootView) {
    // Throws ClassCastException for a root that is not a LinearLayout.
    return new PhoneFieldBinding((LinearLayout) rootView);
  }
}
