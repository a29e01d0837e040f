/*
 * Builds the login-required dialog binding by mapping four views, found by id, into an array and
 * passing them to the LoginRequiredDialogBinding constructor in slot order.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

/**
 * Binds dialog_login_required into the LoginRequiredDialogBinding fields that the sheet reads. The
 * layout declares no variables, so a rebind only clears the pending flag.
 */
public class DialogLoginRequiredBinding extends LoginRequiredDialogBinding {

  /**
   * Maps each view id to its slot in the array that mapBindings fills; these numbers must match
   * the indices the private constructor reads, or a view lands in the wrong field.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.tv_title, 1);
    sViewsWithIds.put(R.id.tv_message, 2);
    sViewsWithIds.put(R.id.btn_continue, 3);
    sViewsWithIds.put(R.id.btn_login_later, 4);
  }

  public DialogLoginRequiredBinding(DataBindingComponent bindingComponent, View root) {
    // The array length is one more than the highest slot, so slots 1 to 4 need a length of 5;
    // adding an id means raising it.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private DialogLoginRequiredBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (com.google.android.material.button.MaterialButton) bindings[3]
        , (com.google.android.material.button.MaterialButton) bindings[4]
        );
  }
}
