package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds activity_quiz_overview, whose views no screen reads. The layout declares no variables, so
 * a rebind only clears the pending flag.
 */
public class ActivityQuizOverviewBinding extends NoVariablesBinding {

  public ActivityQuizOverviewBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
