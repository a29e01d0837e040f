/*
 * Abstract data-binding base that exposes a single AppCompatTextView. A subclass passes it in
 * along with the binding component, root and observed-field count for ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class TextBindingBase extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView textView;

  /**
   * In SingleTextBinding, the textView argument is the layout's root view.
   */
  protected TextBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatTextView textView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }

}
