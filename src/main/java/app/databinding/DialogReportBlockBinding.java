/*
 * Builds the report/block dialog binding. Five views found by id go into an array, then are cast
 * and passed to ReportBlockDialogBinding in slot order, from the icon first to the cancel button
 * last.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;
import databinding.ReportBlockDialogBinding;

/**
 * Binds dialog_report_block into the ReportBlockDialogBinding fields that the screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class DialogReportBlockBinding extends ReportBlockDialogBinding {

  /**
   * Slot numbers here are the array indices that the private constructor reads; changing one
   * without the other passes the wrong view.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.icon, 1);
    sViewsWithIds.put(R.id.title_text, 2);
    sViewsWithIds.put(R.id.message_text, 3);
    sViewsWithIds.put(R.id.confirm_button, 4);
    sViewsWithIds.put(R.id.cancel_button, 5);
  }

  public DialogReportBlockBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private DialogReportBlockBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must match the view's real class in the layout, or construction fails with a
    // ClassCastException.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (com.google.android.material.button.MaterialButton) bindings[4]
        , (com.google.android.material.button.MaterialButton) bindings[5]
        );
  }
}
