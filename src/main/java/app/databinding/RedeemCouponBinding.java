/*
 * Holds the coupon screen's container, title, code field and apply button, each looked up by id
 * once in the private constructor. inflate inflates the layout detached, adds it to the parent
 * only when asked, and wraps the result. A lookup that finds no view leaves its field null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/** View binding for redeem_coupon: the views its screen reads. */
public final class RedeemCouponBinding implements ViewBinding {
  private final View root;
  public final android.widget.LinearLayout container;
  public final android.widget.TextView tvTitle;
  public final android.widget.EditText etCreditCode;
  public final com.google.android.material.button.MaterialButton btnApply;

  private RedeemCouponBinding(View root) {
    this.root = root;
    container = root.findViewById(R.id.container);
    tvTitle = root.findViewById(R.id.tv_title);
    etCreditCode = root.findViewById(R.id.et_credit_code);
    btnApply = root.findViewById(R.id.btn_apply);
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  public static RedeemCouponBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent only as the source of layout params, so a true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.redeem_coupon, parent, false);
    if (attachToParent) parent.addView(root);
    return new RedeemCouponBinding(root);
  }
}
