/*
 * Keeps the title, message and two buttons of the login-required dialog as public fields, all
 * taken from the view references a concrete subclass passes in. Through NoVariablesBinding the
 * root is tagged as bound, and a rebind only clears the pending flag.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

/** The views of dialog_login_required that LoginRequiredDialog reads. */
public abstract class LoginRequiredDialogBinding extends NoVariablesBinding {
  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final MaterialButton btnContinue;

  @NonNull
  public final MaterialButton btnLoginLater;

  protected LoginRequiredDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvTitle, TextView tvMessage, MaterialButton btnContinue, MaterialButton btnLoginLater) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
    this.tvMessage = tvMessage;
    this.btnContinue = btnContinue;
    this.btnLoginLater = btnLoginLater;
  }
}
