/*
 * Inflates item_field_phone: a title, a card holding a country code picker and an edit text, and
 * an error text. Every inflate path ends in bind, and the private constructor looks each view up
 * once by id.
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
import com.google.android.material.card.MaterialCardView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

/** View binding for item_field_phone: the views its screen reads. */
public final class ItemFieldPhoneBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView titleText;
  public final MaterialCardView phoneCard;
  public final CountryCodePicker countryCodePicker;
  public final AppCompatEditText phoneEditText;
  public final TextView errorText;

  private ItemFieldPhoneBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.titleText = rootView.findViewById(R.id.title_text);
    this.phoneCard = rootView.findViewById(R.id.phone_card);
    this.countryCodePicker = rootView.findViewById(R.id.country_code_picker);
    this.phoneEditText = rootView.findViewById(R.id.phone_edit_text);
    // Returns null if error_text is absent from the layout, like each lookup above.
    this.errorText = rootView.findViewById(R.id.error_text);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemFieldPhoneBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemFieldPhoneBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. With attachToParent true it must be non-null, or
    // addView throws.
    View root = inflater.inflate(R.layout.item_field_phone, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ItemFieldPhoneBinding bind(View rootView) {
    // A root that is not a LinearLayout makes this cast throw ClassCastException.
    return new ItemFieldPhoneBinding((LinearLayout) rootView);
  }
}
