package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds assessment_left_fragment2, whose views no screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class AssessmentLeftFragment2Binding extends NoVariablesBinding {

  public AssessmentLeftFragment2Binding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
