package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds fragment_quiz_summary: its root (cl_main) and the ComposeView the quiz summary draws in.
 * The layout declares no variables, so a rebind only clears the pending flag.
 */
public class FragmentQuizSummaryBinding extends ViewDataBinding {

  public final View clMain;

  public final androidx.compose.ui.platform.ComposeView composeView;

  private long mDirtyFlags = -1L;

  public FragmentQuizSummaryBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }

  private FragmentQuizSummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    clMain = root;
    composeView = root.findViewById(com.galridex.reader.R.id.compose_view);
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
