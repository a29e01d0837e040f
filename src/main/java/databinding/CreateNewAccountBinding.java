/*
 * Inflates activity_create_new_account and exposes its sign-up fields: name, email and password
 * inputs with their TextInputLayouts, the country code picker and phone number, referral code,
 * marketing consent checkbox, the get-started button and an included progress overlay. Besides the
 * views, it carries one state value, loading, whose setter also shows or hides that overlay.
 * Screens should change it only through setLoading.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import app.databinding.ProgressBinding;
import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

/** View binding for activity_create_new_account: the views its screen reads. */
public final class CreateNewAccountBinding implements ViewBinding {
  private final RelativeLayout rootView;
  public final RelativeLayout rlMain;
  public final ImageView ivBack;
  public final TextView tvTitle;
  public final TextInputLayout tilName;
  public final TextInputEditText edtName;
  public final TextInputLayout tilEmail;
  public final TextInputEditText edtEmail;
  public final TextInputLayout tilPassword;
  public final TextInputEditText edtPassword;
  public final LinearLayout layoutPhone;
  public final CountryCodePicker countryCodePicker;
  public final AppCompatEditText edtPhoneNumber;
  public final LinearLayout layoutReferral;
  public final AppCompatEditText edtReferralCode;
  public final CheckBox cbMarketingConsent;
  public final MaterialButton btnGetStarted;
  public final ProgressBinding progressLayout;

  private CreateNewAccountBinding(RelativeLayout rootView) {
    this.rootView = rootView;
    this.rlMain = rootView.findViewById(R.id.rl_main);
    this.ivBack = rootView.findViewById(R.id.iv_back);
    this.tvTitle = rootView.findViewById(R.id.tv_title);
    this.tilName = rootView.findViewById(R.id.til_name);
    this.edtName = rootView.findViewById(R.id.edt_name);
    this.tilEmail = rootView.findViewById(R.id.til_email);
    this.edtEmail = rootView.findViewById(R.id.edt_email);
    this.tilPassword = rootView.findViewById(R.id.til_password);
    this.edtPassword = rootView.findViewById(R.id.edt_password);
    this.layoutPhone = rootView.findViewById(R.id.layout_phone);
    this.countryCodePicker = rootView.findViewById(R.id.country_code_picker);
    this.edtPhoneNumber = rootView.findViewById(R.id.edt_phone_number);
    this.layoutReferral = rootView.findViewById(R.id.layout_referral);
    this.edtReferralCode = rootView.findViewById(R.id.edt_referral_code);
    this.cbMarketingConsent = rootView.findViewById(R.id.cb_marketing_consent);
    this.btnGetStarted = rootView.findViewById(R.id.btn_get_started);
    // The included progress layout is wrapped by ProgressBinding.bind on the view found by
    // progress_layout. setLoading relies on this wrapper's progressContainer.
    this.progressLayout = ProgressBinding.bind(rootView.findViewById(R.id.progress_layout));
  }

  /**
   * Starts as null, not false, so getLoading returns null until setLoading is first called. Until
   * then, the overlay's visibility is whatever the layout declares.
   */
  private Boolean loading;

  public Boolean getLoading() {
    return loading;
  }

  /** The layout's loading variable: the progress overlay shows while it is true. */
  public void setLoading(Boolean loading) {
    this.loading = loading;
    // Boolean.TRUE.equals treats null like false. setLoading(true) makes the overlay VISIBLE,
    // while false or null make it GONE, which removes it from layout rather than only hiding it.
    progressLayout.progressContainer.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE);
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static CreateNewAccountBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CreateNewAccountBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. With attachToParent true the parent must not be
    // null, or addView throws.
    View root = inflater.inflate(R.layout.activity_create_new_account, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * Casts to RelativeLayout; any other root view throws ClassCastException. A fresh binding starts
   * with loading null.
   */
  public static CreateNewAccountBinding bind(View rootView) {
    return new CreateNewAccountBinding((RelativeLayout) rootView);
  }
}
