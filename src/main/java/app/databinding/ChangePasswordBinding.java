/*
 * Abstract data binding for the change-password screen layout. It exposes the input fields,
 * labels, error texts, close icon, save button and progress bar as public final fields. Its static
 * inflate methods inflate activity_change_password through the data binding library, which builds
 * the concrete subclass and fills these fields.
 */
package app.databinding;

import com.galridex.reader.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Every field is final and set once in the constructor, so callers may keep references for the
 * binding's lifetime.
 */
public abstract class ChangePasswordBinding extends ViewDataBinding {
  public final LinearLayout buttonLayout;

  public final ConstraintLayout rootLayout;

  public final EditText confirmNewPassword;

  public final EditText currentPassword;

  public final ImageView imgClose;

  public final EditText newPassword;

  public final ProgressBar progressBar;

  /**
   * Despite its name this is a text view, not an input; the matching EditText is
   * confirmNewPassword.
   */
  public final AppCompatTextView repeatNewPassword;

  public final AppCompatButton savePasswordButton;

  public final AppCompatTextView txtCurrentPassword;

  public final AppCompatTextView txtCurrentPasswordError;

  public final AppCompatTextView txtNewPassword;

  public final AppCompatTextView txtNewPasswordError;

  public final AppCompatTextView txtRepeatNewPasswordError;

  public final AppCompatTextView txtTitle;

  protected ChangePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout buttonLayout, ConstraintLayout rootLayout, EditText confirmNewPassword,
      EditText currentPassword, ImageView imgClose, EditText newPassword, ProgressBar progressBar,
      AppCompatTextView repeatNewPassword, AppCompatButton savePasswordButton,
      AppCompatTextView txtCurrentPassword, AppCompatTextView txtCurrentPasswordError,
      AppCompatTextView txtNewPassword, AppCompatTextView txtNewPasswordError,
      AppCompatTextView txtRepeatNewPasswordError, AppCompatTextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonLayout = buttonLayout;
    this.rootLayout = rootLayout;
    this.confirmNewPassword = confirmNewPassword;
    this.currentPassword = currentPassword;
    this.imgClose = imgClose;
    this.newPassword = newPassword;
    this.progressBar = progressBar;
    this.repeatNewPassword = repeatNewPassword;
    this.savePasswordButton = savePasswordButton;
    this.txtCurrentPassword = txtCurrentPassword;
    this.txtCurrentPasswordError = txtCurrentPasswordError;
    this.txtNewPassword = txtNewPassword;
    this.txtNewPasswordError = txtNewPasswordError;
    this.txtRepeatNewPasswordError = txtRepeatNewPasswordError;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public static ChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // The fetched default component is not kept, and the binding is built with a null component
    // through the overload below.
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  @NonNull
  public static ChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent with attachToParent false, so the returned root is attached nowhere and
    // the caller must place it, for example with setContentView(binding.getRoot()).
    return ViewDataBinding.<ChangePasswordBinding>inflateInternal(inflater, R.layout.activity_change_password, null, false, component);
  }
}
