package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds fragment_report_and_block; its base class finds the views by id. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class FragmentReportAndBlockBinding extends ReportBlockBinding {

  public FragmentReportAndBlockBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
