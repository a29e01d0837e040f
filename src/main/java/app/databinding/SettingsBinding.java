/*
 * Finds the settings screen's views by id and keeps them as final fields, using plain view binding
 * with no observable state. inflate() builds the layout and then calls bind(). bind() looks up
 * each required view in turn, wraps the two divider views in DividerBinding, and fails with the
 * resource name of the first id it cannot find. The root must be a RelativeLayout; it is stored
 * twice, as rootView for getRoot() and as rootLayout.
 */
package app.databinding;

import app.resources.IdRes;
import app.resources.LayoutRes;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.compose.ui.platform.ComposeView;

import com.galridex.reader.R;

public final class SettingsBinding implements ViewBinding {

  /**
   * Returned by getRoot(); it is the same object as rootLayout.
   */
  private final RelativeLayout rootView;

  public final ComposeView composeView;

  public final DividerBinding deleteDivider;

  public final DividerBinding divider;

  public final AppCompatImageView ivLang;

  public final AppCompatSpinner languageSpinner;

  public final LinearLayoutCompat llBlockedAccounts;

  public final LinearLayoutCompat llChangePpassword;

  public final RelativeLayout rlLanguage;

  public final RelativeLayout rootLayout;

  public final AppCompatTextView txtBlockedAccounts;

  public final AppCompatTextView txtChangePassword;

  public final AppCompatTextView txtDeleteAccount;

  public final AppCompatTextView txtDomainChange;

  public final AppCompatTextView txtPrivacyPolicy;

  public final AppCompatTextView txtTermsAndConditions;

  public final AppCompatTextView txtVersion;

  private SettingsBinding(RelativeLayout rootView, ComposeView composeView,
      DividerBinding deleteDivider, DividerBinding divider,
      AppCompatImageView ivLang, AppCompatSpinner languageSpinner,
      LinearLayoutCompat llBlockedAccounts,
      LinearLayoutCompat llChangePpassword, RelativeLayout rlLanguage,
      RelativeLayout rootLayout, AppCompatTextView txtBlockedAccounts,
      AppCompatTextView txtChangePassword, AppCompatTextView txtDeleteAccount,
      AppCompatTextView txtDomainChange, AppCompatTextView txtPrivacyPolicy,
      AppCompatTextView txtTermsAndConditions, AppCompatTextView txtVersion) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.deleteDivider = deleteDivider;
    this.divider = divider;
    this.ivLang = ivLang;
    this.languageSpinner = languageSpinner;
    this.llBlockedAccounts = llBlockedAccounts;
    this.llChangePpassword = llChangePpassword;
    this.rlLanguage = rlLanguage;
    this.rootLayout = rootLayout;
    this.txtBlockedAccounts = txtBlockedAccounts;
    this.txtChangePassword = txtChangePassword;
    this.txtDeleteAccount = txtDeleteAccount;
    this.txtDomainChange = txtDomainChange;
    this.txtPrivacyPolicy = txtPrivacyPolicy;
    this.txtTermsAndConditions = txtTermsAndConditions;
    this.txtVersion = txtVersion;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching.
   */
  public static SettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the view by hand afterward, so the result
    // is the layout's own root, not the parent. When attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(LayoutRes.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the view was attached.
    return bind(root);
  }

  public static SettingsBinding bind(View rootView) {
    int id;
    // Every lookup breaks out of this labeled block on null, leaving id set to the lookup that
    // failed. Only a full pass reaches the return.
    missingId: {
      id = IdRes.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = IdRes.delete_divider;
      View deleteDivider = ViewBindings.findChildViewById(rootView, id);
      if (deleteDivider == null) {
        break missingId;
      }
      // Binds the included divider view as its own binding object.
      DividerBinding binding_deleteDivider = DividerBinding.bind(deleteDivider);

      id = IdRes.divider_change_password;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      DividerBinding binding_divider = DividerBinding.bind(divider);

      id = IdRes.iv_lang;
      AppCompatImageView ivLang = ViewBindings.findChildViewById(rootView, id);
      if (ivLang == null) {
        break missingId;
      }

      id = IdRes.language_spinner;
      AppCompatSpinner languageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (languageSpinner == null) {
        break missingId;
      }

      id = IdRes.ll_blocked_accounts;
      LinearLayoutCompat llBlockedAccounts = ViewBindings.findChildViewById(rootView, id);
      if (llBlockedAccounts == null) {
        break missingId;
      }

      id = IdRes.ll_change_ppassword;
      LinearLayoutCompat llChangePpassword = ViewBindings.findChildViewById(rootView, id);
      if (llChangePpassword == null) {
        break missingId;
      }

      id = IdRes.rl_language;
      RelativeLayout rlLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rlLanguage == null) {
        break missingId;
      }

      // A cast, not a lookup. A root of another type throws ClassCastException here rather than
      // the missing-id error.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = IdRes.txt_blocked_accounts;
      AppCompatTextView txtBlockedAccounts = ViewBindings.findChildViewById(rootView, id);
      if (txtBlockedAccounts == null) {
        break missingId;
      }

      id = IdRes.txt_change_password;
      AppCompatTextView txtChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (txtChangePassword == null) {
        break missingId;
      }

      id = IdRes.txt_delete_account;
      AppCompatTextView txtDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (txtDeleteAccount == null) {
        break missingId;
      }

      id = IdRes.txt_domain_change;
      AppCompatTextView txtDomainChange = ViewBindings.findChildViewById(rootView, id);
      if (txtDomainChange == null) {
        break missingId;
      }

      id = IdRes.txt_privacy_policy;
      AppCompatTextView txtPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (txtPrivacyPolicy == null) {
        break missingId;
      }

      id = IdRes.txt_terms_and_conditions;
      AppCompatTextView txtTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (txtTermsAndConditions == null) {
        break missingId;
      }

      id = IdRes.txt_version;
      AppCompatTextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, and both rootView and rootLayout receive the
      // root.
      return new SettingsBinding((RelativeLayout) rootView, composeView, binding_deleteDivider,
          binding_divider, ivLang, languageSpinner, llBlockedAccounts, llChangePpassword,
          rlLanguage, rootLayout, txtBlockedAccounts, txtChangePassword, txtDeleteAccount,
          txtDomainChange, txtPrivacyPolicy, txtTermsAndConditions, txtVersion);
    }
    // Reached only from a break. For example, if txt_version is missing, id still holds
    // IdRes.txt_version and the message names that resource. getResourceName throws its own
    // exception if the id has no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
