package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds bottomsheet_certificate_locked, whose views no screen reads. The layout declares no
 * variables, so a rebind only clears the pending flag.
 */
public class BottomsheetCertificateLockedBinding extends NoVariablesBinding {

  public BottomsheetCertificateLockedBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
