/*
 * View binding for one item_promo_code row that keeps the root and five text views, all found once
 * by id in the private constructor. inflate is the only way to create it.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/** View binding for item_promo_code: one offered promo code with its saving and Apply button. */
public final class ItemPromoCodeBinding implements ViewBinding {
  private final View root;
  public final TextView txtCode;
  public final TextView txtRecommended;
  public final TextView txtSave;
  public final TextView txtDescription;
  /**
   * Typed as TextView, so the Apply control can be any TextView subclass, including Button. Click
   * handling is left to the caller.
   */
  public final TextView btnApply;

  private ItemPromoCodeBinding(View root) {
    this.root = root;
    txtCode = root.findViewById(R.id.txt_code);
    txtRecommended = root.findViewById(R.id.txt_recommended);
    txtSave = root.findViewById(R.id.txt_save);
    txtDescription = root.findViewById(R.id.txt_description);
    btnApply = root.findViewById(R.id.btn_apply);
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  public static ItemPromoCodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_promo_code, parent, false);
    // Attaches only on request; a true flag with a null parent throws NullPointerException.
    if (attachToParent) parent.addView(root);
    return new ItemPromoCodeBinding(root);
  }
}
