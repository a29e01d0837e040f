/*
 * Binds the email and phone sign-in layout through data binding: a static table gives each view id
 * a slot index, mapBindings walks the inflated tree once and fills an array by those slots, and
 * the private constructor casts each slot into a final field. The public constructor and inflate
 * are the entry points; inflate lets DataBindingUtil create the view tree and return the binding
 * for this layout.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.galridex.reader.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

/**
 * Binds activity_email_phone_login: the views of the email/phone sign-in screen. The layout
 * declares no variables, so a rebind only clears the pending flag.
 */
public class ActivityEmailPhoneLoginBinding extends NoVariablesBinding {

  /**
   * Static and filled once when the class loads, so every binding instance shares one id-to-slot
   * table.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root RelativeLayout.
    sViewsWithIds.put(R.id.close_button, 1);
    // Each number here must equal the index the private constructor reads for that field; for
    // example form_layout is slot 2 and is read as bindings[2], so inserting a view means
    // renumbering both places.
    sViewsWithIds.put(R.id.form_layout, 2);
    sViewsWithIds.put(R.id.title_text, 3);
    sViewsWithIds.put(R.id.subtitle_text, 4);
    sViewsWithIds.put(R.id.message_text, 5);
    sViewsWithIds.put(R.id.login_options_layout, 6);
    sViewsWithIds.put(R.id.name_input_layout, 7);
    sViewsWithIds.put(R.id.name_input, 8);
    sViewsWithIds.put(R.id.email_input_layout, 9);
    sViewsWithIds.put(R.id.email_edit_text, 10);
    sViewsWithIds.put(R.id.password_input_layout, 11);
    sViewsWithIds.put(R.id.password_edit_text, 12);
    sViewsWithIds.put(R.id.email_options_layout, 13);
    sViewsWithIds.put(R.id.layout_country, 14);
    sViewsWithIds.put(R.id.phone_input_layout, 15);
    sViewsWithIds.put(R.id.country_code_picker, 16);
    sViewsWithIds.put(R.id.phone_edit_text, 17);
    sViewsWithIds.put(R.id.otp_view, 18);
    sViewsWithIds.put(R.id.tv_resend_code, 19);
    sViewsWithIds.put(R.id.submit_button, 20);
    sViewsWithIds.put(R.id.skip_button, 21);
    sViewsWithIds.put(R.id.compose_view, 22);
    // The loader is an included layout, so slot 23 holds its root view, which the private
    // constructor wraps in its own ProgressBinding.
    sViewsWithIds.put(R.id.loader_container, 23);
  }

  public final RelativeLayout rlMain;
  public final ImageView closeButton;
  public final LinearLayout formLayout;
  public final TextView titleText;
  public final TextView subtitleText;
  public final TextView messageText;
  public final LinearLayout loginOptionsLayout;
  public final TextInputLayout nameInputLayout;
  public final TextInputEditText nameInput;
  public final TextInputLayout emailInputLayout;
  public final TextInputEditText emailEditText;
  public final TextInputLayout passwordInputLayout;
  public final TextInputEditText passwordEditText;
  public final LinearLayout emailOptionsLayout;
  public final LinearLayout layoutCountry;
  public final LinearLayout phoneInputLayout;
  public final CountryCodePicker countryCodePicker;
  public final EditText phoneEditText;
  public final OtpView otpView;
  public final TextView tvResendCode;
  public final Button submitButton;
  public final Button skipButton;
  public final ComposeView composeView;
  public final ProgressBinding loaderContainer;

  public ActivityEmailPhoneLoginBinding(DataBindingComponent bindingComponent, View root) {
    // The 24 slots are the root plus the 23 mapped ids; the array has to exist before any field is
    // set, so it is built inside the this(...) call and handed to the private constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 24, null, sViewsWithIds));
  }

  private ActivityEmailPhoneLoginBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observable local fields are tracked, as the layout declares no variables.
    super(bindingComponent, root, 0);
    // Each cast expects the view type the layout declares for that id; a mismatch throws
    // ClassCastException while the binding is built.
    rlMain = (RelativeLayout) bindings[0];
    closeButton = (ImageView) bindings[1];
    formLayout = (LinearLayout) bindings[2];
    titleText = (TextView) bindings[3];
    subtitleText = (TextView) bindings[4];
    messageText = (TextView) bindings[5];
    loginOptionsLayout = (LinearLayout) bindings[6];
    nameInputLayout = (TextInputLayout) bindings[7];
    nameInput = (TextInputEditText) bindings[8];
    emailInputLayout = (TextInputLayout) bindings[9];
    emailEditText = (TextInputEditText) bindings[10];
    passwordInputLayout = (TextInputLayout) bindings[11];
    passwordEditText = (TextInputEditText) bindings[12];
    emailOptionsLayout = (LinearLayout) bindings[13];
    layoutCountry = (LinearLayout) bindings[14];
    phoneInputLayout = (LinearLayout) bindings[15];
    countryCodePicker = (CountryCodePicker) bindings[16];
    phoneEditText = (EditText) bindings[17];
    otpView = (OtpView) bindings[18];
    tvResendCode = (TextView) bindings[19];
    submitButton = (Button) bindings[20];
    skipButton = (Button) bindings[21];
    composeView = (ComposeView) bindings[22];
    loaderContainer = ProgressBinding.bind((View) bindings[23]);
  }

  public static ActivityEmailPhoneLoginBinding inflate(LayoutInflater inflater) {
    // With a null parent and attachToParent false, the returned root belongs to no view group, so
    // the caller must attach it itself.
    return DataBindingUtil.inflate(inflater, R.layout.activity_email_phone_login, null, false);
  }
}
