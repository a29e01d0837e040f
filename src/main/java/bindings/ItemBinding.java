/*
 * Abstract data-binding holder whose one text view is handed in by the subclass constructor
 * instead of being looked up here.
 */
package bindings;

import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract holder for a one-line onboarding message row.
 */
public abstract class ItemBinding extends ViewDataBinding {

  public final AppCompatTextView txtMessage;

  protected ItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView txtMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    // Stored as given, so a null argument leaves the field null.
    this.txtMessage = txtMessage;
  }
}
