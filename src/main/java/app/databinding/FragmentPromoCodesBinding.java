package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds fragment_promo_codes into the views the promo code sheet reads. The layout declares no
 * variables, so a rebind only clears the pending flag.
 */
public class FragmentPromoCodesBinding extends databinding.FragmentPromoCodesBinding {

  public FragmentPromoCodesBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }
}
