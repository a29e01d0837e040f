/*
 * Abstract data-binding holder for a layout with primary and secondary Material buttons, a
 * progress bar, and title and message texts. It only stores the views a subclass passes in and
 * forwards the component, root and local field count to the base class.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class ProgressButtonsBinding extends ViewDataBinding {
  public final MaterialButton primaryButton;

  public final MaterialButton secondaryButton;

  public final ProgressBar progressBar;

  public final AppCompatTextView titleText;

  public final AppCompatTextView messageText;

  protected ProgressButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton primaryButton, MaterialButton secondaryButton, ProgressBar progressBar,
      AppCompatTextView titleText, AppCompatTextView messageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.messageText = messageText;
  }
}
