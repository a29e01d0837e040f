/*
 * Holds the views of the pricing plans sheet, each looked up once by id when the binding is built.
 * inflate is the only way to build one. It inflates the layout detached, adds it to the parent
 * only when asked, and hands the root to the private constructor, whose fields then stay fixed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/** View binding for pricing_plans_sheet: the views its screen reads. */
public final class PricingPlansSheetBinding implements ViewBinding {
  private final View root;
  public final android.widget.LinearLayout sheetLayout;
  public final android.widget.TextView titleText;
  public final android.widget.ImageView closeButton;
  public final androidx.recyclerview.widget.RecyclerView plansRecyclerView;
  public final com.google.android.material.button.MaterialButton buyButton;

  /**
   * When the layout lacks an id, that lookup returns null. Nothing here checks, so a missing view
   * shows up only when a caller uses its field.
   */
  private PricingPlansSheetBinding(View root) {
    this.root = root;
    sheetLayout = root.findViewById(R.id.sheet_layout);
    titleText = root.findViewById(R.id.title_text);
    closeButton = root.findViewById(R.id.close_button);
    plansRecyclerView = root.findViewById(R.id.plans_recycler_view);
    buyButton = root.findViewById(R.id.buy_button);
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  public static PricingPlansSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent only as the source of layout params. A true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.pricing_plans_sheet, parent, false);
    if (attachToParent) parent.addView(root);
    return new PricingPlansSheetBinding(root);
  }
}
