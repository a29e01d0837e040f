package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds dialog_leave_llhls_meeting_confirmation, whose views no screen reads. The layout declares
 * no variables, so a rebind only clears the pending flag.
 */
public class DialogLeaveLlhlsMeetingConfirmationBinding extends NoVariablesBinding {

  public DialogLeaveLlhlsMeetingConfirmationBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
