package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds fragment_quiz_summary: its root (cl_main) and the ComposeView the quiz summary draws in.
 * The layout declares no variables, so a rebind only clears the pending flag.
 */
public class FragmentQuizSummaryBinding extends NoVariablesBinding {

  public final View clMain;

  public final androidx.compose.ui.platform.ComposeView composeView;

  public FragmentQuizSummaryBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }

  private FragmentQuizSummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    clMain = root;
    composeView = root.findViewById(com.galridex.reader.R.id.compose_view);
  }
}
