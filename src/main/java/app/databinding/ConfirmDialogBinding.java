/*
 * Holds the four dialog views (a title, a description and two buttons) as public final fields, so
 * callers reach them without view lookups. A subclass supplies the views through the protected
 * constructor.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class ConfirmDialogBinding extends ViewDataBinding {


  public final MaterialButton cancelButton;

  public final MaterialButton continueButton;

  public final AppCompatTextView descriptionText;

  public final AppCompatTextView titleText;

  /**
   * Stores each view as given. The three leading arguments go unchanged to ViewDataBinding.
   */
  protected ConfirmDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton cancelButton, MaterialButton continueButton, AppCompatTextView descriptionText,
      AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.continueButton = continueButton;
    this.descriptionText = descriptionText;
    this.titleText = titleText;
  }

}
