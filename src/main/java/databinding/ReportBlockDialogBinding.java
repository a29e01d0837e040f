/*
 * Abstract holder for the report/block dialog's views. A subclass hands in the already-found icon,
 * title and message texts, and confirm and cancel buttons, and the constructor stores each one as
 * a public final field. The binding component, root and local field count pass unchanged to
 * NoVariablesBinding.
 */
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import app.databinding.NoVariablesBinding;
import com.google.android.material.button.MaterialButton;

/** The views of dialog_report_block that its screen reads. */
public abstract class ReportBlockDialogBinding extends NoVariablesBinding {

  public final AppCompatImageView icon;
  public final TextView titleText;
  public final TextView messageText;
  public final MaterialButton confirmButton;
  public final MaterialButton cancelButton;

  /**
   * The views come from the caller instead of a lookup, so this class neither inflates nor
   * searches the tree.
   */
  protected ReportBlockDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icon,
      TextView titleText,
      TextView messageText,
      MaterialButton confirmButton,
      MaterialButton cancelButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.titleText = titleText;
    this.messageText = messageText;
    this.confirmButton = confirmButton;
    this.cancelButton = cancelButton;
  }
}
