package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Abstract holder for a radio button layout whose root is the button itself, so it declares no
 * view fields.
 */
public abstract class AbstractRadioButtonBinding extends ViewDataBinding {

  protected AbstractRadioButtonBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
