/*
 * Abstract and without inflate or bind, so instances come only from subclasses, which call the
 * protected constructor with a root already inflated from fragment_promo_codes. The constructor
 * hands the component, root and field count to NoVariablesBinding and then finds each view once by
 * id.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.databinding.NoVariablesBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.google.android.material.card.MaterialCardView;

/**
 * The views of fragment_promo_codes that the promo code sheet reads: the code field with its
 * Apply and Clear buttons and error text, and the list of offered codes or the no-offers text.
 */
public abstract class FragmentPromoCodesBinding extends NoVariablesBinding {
  public final MaterialCardView inputLayout;
  public final EditText promoCodeInput;
  public final TextView applyButton;
  /**
   * Typed as plain View, so callers reach only View methods on the clear control, such as click
   * listeners and visibility.
   */
  public final View clearButton;
  public final TextView invalidText;
  public final LinearLayout offersLayout;
  public final TextView availableOffersTitle;
  public final RecyclerView offersRecyclerView;
  public final LinearLayout noOffersLayout;
  public final TextView noPromoCodesText;

  /**
   * Any id missing from the root's tree leaves its field null rather than failing here.
   */
  protected FragmentPromoCodesBinding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
    inputLayout = root.findViewById(R.id.input_layout);
    promoCodeInput = root.findViewById(R.id.promo_code_input);
    applyButton = root.findViewById(R.id.apply_button);
    clearButton = root.findViewById(R.id.clear_button);
    invalidText = root.findViewById(R.id.invalid_text);
    offersLayout = root.findViewById(R.id.offers_layout);
    availableOffersTitle = root.findViewById(R.id.available_offers_title);
    offersRecyclerView = root.findViewById(R.id.offers_recycler_view);
    noOffersLayout = root.findViewById(R.id.no_offers_layout);
    noPromoCodesText = root.findViewById(R.id.no_promo_codes_text);
  }
}
