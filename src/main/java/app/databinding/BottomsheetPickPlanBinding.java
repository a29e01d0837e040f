package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds bottomsheet_pick_plan, whose views no screen reads. The layout declares no variables, so a
 * rebind only clears the pending flag.
 */
public class BottomsheetPickPlanBinding extends NoVariablesBinding {

  public BottomsheetPickPlanBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
