/*
 * View binding for the post-payment checkout screen. It shows order id, price and confirmation
 * texts, a mobile-login block (country code picker, phone field, title and error texts, next and
 * login buttons) and an included progress layout. inflate inflates
 * activity_checkout_v2_post_payment and hands the root to bind. bind looks up each required child
 * by id and either builds the binding or throws, naming the first view it could not find.
 */
package app.databinding;

import com.galridex.reader.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public final class CheckoutV2PostPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootLayout;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final MaterialButton btnLoginPhoneNumberNext;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  /**
   * Same object as the private root field; bind fills both from the root view.
   */
  @NonNull
  public final LinearLayoutCompat containerLayout;

  @NonNull
  public final EditText editProfilePhone;

  @NonNull
  public final LinearLayoutCompat llMobileLogin;

  @NonNull
  public final LinearLayout phoneNumberContainer;

  /**
   * A wrapper binding built from the view with id rl_progress, not the bare view.
   */
  @NonNull
  public final ProgressBinding progressLayout;

  @NonNull
  public final TextView tvMobileLoginTitle;

  @NonNull
  public final TextView tvMobileLoginTitleError;

  @NonNull
  public final AppCompatTextView txtHasBeenSuccessfullyReceived;

  @NonNull
  public final AppCompatTextView txtKeepLearning;

  @NonNull
  public final AppCompatTextView txtOrderId;

  @NonNull
  public final AppCompatTextView txtPrice;

  private CheckoutV2PostPaymentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton btnLogin, @NonNull MaterialButton btnLoginPhoneNumberNext,
      @NonNull CountryCodePicker countryCodePicker, @NonNull LinearLayoutCompat containerLayout,
      @NonNull EditText editProfilePhone, @NonNull LinearLayoutCompat llMobileLogin,
      @NonNull LinearLayout phoneNumberContainer, @NonNull ProgressBinding progressLayout,
      @NonNull TextView tvMobileLoginTitle, @NonNull TextView tvMobileLoginTitleError,
      @NonNull AppCompatTextView txtHasBeenSuccessfullyReceived,
      @NonNull AppCompatTextView txtKeepLearning, @NonNull AppCompatTextView txtOrderId,
      @NonNull AppCompatTextView txtPrice) {
    this.rootLayout = rootView;
    this.btnLogin = btnLogin;
    this.btnLoginPhoneNumberNext = btnLoginPhoneNumberNext;
    this.countryCodePicker = countryCodePicker;
    this.containerLayout = containerLayout;
    this.editProfilePhone = editProfilePhone;
    this.llMobileLogin = llMobileLogin;
    this.phoneNumberContainer = phoneNumberContainer;
    this.progressLayout = progressLayout;
    this.tvMobileLoginTitle = tvMobileLoginTitle;
    this.tvMobileLoginTitleError = tvMobileLoginTitleError;
    this.txtHasBeenSuccessfullyReceived = txtHasBeenSuccessfullyReceived;
    this.txtKeepLearning = txtKeepLearning;
    this.txtOrderId = txtOrderId;
    this.txtPrice = txtPrice;
  }

  /**
   * Returns the root typed as LinearLayoutCompat; this is the view to add to a window or a parent.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CheckoutV2PostPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_width and layout_height on the root are not turned into LayoutParams,
    // and the view comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckoutV2PostPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view itself when asked. attachToParent true
    // needs a non-null parent, otherwise addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_checkout_v2_post_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup first stores its id in id, so a break out of the labeled block leaves id holding
   * the view that was not found. Lookups run in the order shown, and reaching the return means all
   * thirteen looked-up views exist.
   */
  @NonNull
  public static CheckoutV2PostPaymentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_login;
      // findChildViewById searches the root's descendants, and its generic result is cast to the
      // declared type on assignment, so a view of another type fails with ClassCastException.
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_login_phone_number_next;
      MaterialButton btnLoginPhoneNumberNext = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginPhoneNumberNext == null) {
        break missingId;
      }

      // The picker's layout id is ccp; it does not follow the field name.
      id = R.id.ccp;
      CountryCodePicker countryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      // The root itself is the container, taken by cast rather than by lookup; a root that is not
      // a LinearLayoutCompat throws ClassCastException here.
      LinearLayoutCompat containerLayout = (LinearLayoutCompat) rootView;

      id = R.id.edit_profile_phone;
      EditText editProfilePhone = ViewBindings.findChildViewById(rootView, id);
      if (editProfilePhone == null) {
        break missingId;
      }

      id = R.id.ll_mobile_login;
      LinearLayoutCompat llMobileLogin = ViewBindings.findChildViewById(rootView, id);
      if (llMobileLogin == null) {
        break missingId;
      }

      id = R.id.phone_number_container;
      LinearLayout phoneNumberContainer = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberContainer == null) {
        break missingId;
      }

      id = R.id.rl_progress;
      // Looked up as a plain View because it is passed to ProgressBinding.bind rather than stored
      // directly.
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      ProgressBinding progressLayout = ProgressBinding.bind(progressView);

      id = R.id.tv_mobile_login_title;
      TextView tvMobileLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileLoginTitle == null) {
        break missingId;
      }

      id = R.id.tv_mobile_login_title_error;
      TextView tvMobileLoginTitleError = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileLoginTitleError == null) {
        break missingId;
      }

      id = R.id.txt_has_been_successfully_received;
      AppCompatTextView txtHasBeenSuccessfullyReceived = ViewBindings.findChildViewById(rootView, id);
      if (txtHasBeenSuccessfullyReceived == null) {
        break missingId;
      }

      id = R.id.txt_keep_learning;
      AppCompatTextView txtKeepLearning = ViewBindings.findChildViewById(rootView, id);
      if (txtKeepLearning == null) {
        break missingId;
      }

      id = R.id.txt_order_id;
      AppCompatTextView txtOrderId = ViewBindings.findChildViewById(rootView, id);
      if (txtOrderId == null) {
        break missingId;
      }

      id = R.id.txt_price;
      AppCompatTextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      return new CheckoutV2PostPaymentBinding((LinearLayoutCompat) rootView, btnLogin,
          btnLoginPhoneNumberNext, countryCodePicker, containerLayout, editProfilePhone,
          llMobileLogin, phoneNumberContainer, progressLayout, tvMobileLoginTitle,
          tvMobileLoginTitleError, txtHasBeenSuccessfullyReceived, txtKeepLearning, txtOrderId,
          txtPrice);
    }
    // Reached only through a break. getResourceName turns the stored id into package:type/entry
    // form, so a missing txt_price gives a message ending in id/txt_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
