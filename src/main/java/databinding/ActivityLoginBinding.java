/*
 * Holds typed references to the views of the activity_login layout. inflate inflates the layout
 * without attaching it, and bind casts the layout's root to RelativeLayout. The private
 * constructor then finds each view by id once and keeps it in a public final field, so callers use
 * the fields instead of repeating lookups. The included progress layout is wrapped in its own
 * ProgressBinding, reached through progressLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import app.databinding.ProgressBinding;
import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

/** View binding for activity_login: the views its screen reads. */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The view passed to bind; getRoot hands back this same instance.
   */
  private final RelativeLayout rootView;
  public final RelativeLayout rlMain;
  public final ImageView appLogo;
  public final TextView appTitle;
  public final ImageView bannerImage;
  public final LinearLayout loginHeaderContainer;
  public final LinearLayout loginFormContainer;
  public final TextView tvMobileLoginTitle;
  public final CountryCodePicker countryCodePicker;
  public final AppCompatEditText editProfilePhone;
  public final AppCompatEditText etEmailOrPhone;
  public final TextView tvMobileLoginError;
  public final MaterialButton btnLoginPhoneNumberNext;
  public final TextView otpTermsText;
  public final LinearLayout emailVerificationContainer;
  public final TextView emailVerificationTitle;
  public final LinearLayout mergedFlowLayout;
  public final LinearLayout suggestModuleContainer;
  public final TextView suggestionMessage;
  public final MaterialButton suggestionGoogleLogin;
  public final LinearLayout quickLoginContainer;
  public final ImageView googleLoginIcon;
  public final LinearLayout dividerLayout;
  public final TextView orContinueWithSeparator;
  public final LinearLayout loginOptionsContainer;
  public final MaterialButton phoneLoginBtn;
  public final MaterialButton emailLoginBtn;
  public final MaterialButton googleBtn;
  public final MaterialButton fbBtn;
  public final MaterialButton kakaoBtn;
  public final TextView kakaoBtnDesc;
  public final LinearLayout emailLoginAction;
  public final LinearLayout googleLoginAction;
  public final LinearLayout fbLoginAction;
  public final TextView viewMoreBtn;
  /**
   * A ComposeView placed inside this View-based layout, where Compose content can be set.
   */
  public final ComposeView composeView;
  public final TextView signupInfoTv;
  public final LinearLayoutCompat signUpToggleLayout;
  public final TextView signUpToggleLabel;
  public final TextView signUpToggleText;
  public final TextView signUpToggleAltBtn;
  public final TextView signUpBtn;
  public final TextView signUpLink;
  public final TextView termsText;
  public final TextView skipBtn;
  public final TextView skipForNowBtn;
  public final TextView skipAndClear;
  /**
   * Not a view but the binding of the included progress layout, created during construction.
   */
  public final ProgressBinding progressLayout;

  /**
   * Each field comes from findViewById on the root, which returns null when no view in the
   * inflated tree has that id. So a field is null for any view missing from the layout in use. The
   * lookups happen only here, so later view replacements are not reflected in the fields.
   */
  private ActivityLoginBinding(RelativeLayout rootView) {
    this.rootView = rootView;
    this.rlMain = rootView.findViewById(R.id.rl_main);
    this.appLogo = rootView.findViewById(R.id.app_logo);
    this.appTitle = rootView.findViewById(R.id.app_title);
    this.bannerImage = rootView.findViewById(R.id.banner_image);
    this.loginHeaderContainer = rootView.findViewById(R.id.login_header_container);
    this.loginFormContainer = rootView.findViewById(R.id.login_form_container);
    this.tvMobileLoginTitle = rootView.findViewById(R.id.tv_mobile_login_title);
    this.countryCodePicker = rootView.findViewById(R.id.country_code_picker);
    this.editProfilePhone = rootView.findViewById(R.id.edit_profile_phone);
    this.etEmailOrPhone = rootView.findViewById(R.id.et_email_or_phone);
    this.tvMobileLoginError = rootView.findViewById(R.id.tv_mobile_login_error);
    this.btnLoginPhoneNumberNext = rootView.findViewById(R.id.btn_login_phone_number_next);
    this.otpTermsText = rootView.findViewById(R.id.otp_terms_text);
    this.emailVerificationContainer = rootView.findViewById(R.id.email_verification_container);
    this.emailVerificationTitle = rootView.findViewById(R.id.email_verification_title);
    this.mergedFlowLayout = rootView.findViewById(R.id.merged_flow_layout);
    this.suggestModuleContainer = rootView.findViewById(R.id.suggest_module_container);
    this.suggestionMessage = rootView.findViewById(R.id.suggestion_message);
    this.suggestionGoogleLogin = rootView.findViewById(R.id.suggestion_google_login);
    this.quickLoginContainer = rootView.findViewById(R.id.quick_login_container);
    this.googleLoginIcon = rootView.findViewById(R.id.google_login_icon);
    this.dividerLayout = rootView.findViewById(R.id.divider_layout);
    this.orContinueWithSeparator = rootView.findViewById(R.id.or_continue_with_separator);
    this.loginOptionsContainer = rootView.findViewById(R.id.login_options_container);
    this.phoneLoginBtn = rootView.findViewById(R.id.phone_login_btn);
    this.emailLoginBtn = rootView.findViewById(R.id.email_login_btn);
    this.googleBtn = rootView.findViewById(R.id.google_btn);
    this.fbBtn = rootView.findViewById(R.id.fb_btn);
    this.kakaoBtn = rootView.findViewById(R.id.kakao_btn);
    this.kakaoBtnDesc = rootView.findViewById(R.id.kakao_btn_desc);
    this.emailLoginAction = rootView.findViewById(R.id.email_login_action);
    this.googleLoginAction = rootView.findViewById(R.id.google_login_action);
    this.fbLoginAction = rootView.findViewById(R.id.fb_login_action);
    this.viewMoreBtn = rootView.findViewById(R.id.view_more_btn);
    this.composeView = rootView.findViewById(R.id.compose_view);
    this.signupInfoTv = rootView.findViewById(R.id.signup_info_tv);
    this.signUpToggleLayout = rootView.findViewById(R.id.sign_up_toggle_layout);
    this.signUpToggleLabel = rootView.findViewById(R.id.sign_up_toggle_label);
    this.signUpToggleText = rootView.findViewById(R.id.sign_up_toggle_text);
    this.signUpToggleAltBtn = rootView.findViewById(R.id.sign_up_toggle_alt_btn);
    this.signUpBtn = rootView.findViewById(R.id.sign_up_btn);
    this.signUpLink = rootView.findViewById(R.id.sign_up_link);
    this.termsText = rootView.findViewById(R.id.terms_text);
    this.skipBtn = rootView.findViewById(R.id.skip_btn);
    this.skipForNowBtn = rootView.findViewById(R.id.skip_for_now_btn);
    this.skipAndClear = rootView.findViewById(R.id.skip_and_clear);
    // The include is found by its id and handed to ProgressBinding.bind, so the progress layout's
    // own views are reached through the fields of progressLayout.
    this.progressLayout = ProgressBinding.bind(rootView.findViewById(R.id.progress_layout));
  }

  /**
   * Returns the root given to bind, not any child such as rlMain.
   */
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attaching, so the caller decides where the root goes.
   */
  public static ActivityLoginBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because inflating with true would return the parent
    // rather than the layout's own root. parent still supplies layout parameters when it is
    // non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws; the root is added by
    // hand only in that case.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout; any other view fails the cast with a ClassCastException.
   */
  public static ActivityLoginBinding bind(View rootView) {
    return new ActivityLoginBinding((RelativeLayout) rootView);
  }
}
