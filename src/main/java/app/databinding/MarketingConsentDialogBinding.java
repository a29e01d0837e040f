/*
 * Holds the title, consent checkbox and continue button of the marketing consent dialog, each
 * supplied by a subclass constructor. The base class NoVariablesBinding tags the root and runs no
 * bindings beyond clearing its flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/** The views of dialog_marketing_consent that its screen reads. */
public abstract class MarketingConsentDialogBinding extends NoVariablesBinding {
  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final android.widget.CheckBox cbConsent;

  @NonNull
  public final com.google.android.material.button.MaterialButton btnContinue;

  protected MarketingConsentDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tvTitle, android.widget.CheckBox cbConsent, com.google.android.material.button.MaterialButton btnContinue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
    this.cbConsent = cbConsent;
    this.btnContinue = btnContinue;
  }
}
