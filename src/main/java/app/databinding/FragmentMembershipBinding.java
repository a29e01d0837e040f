/*
 * Binds the membership sheet: a FrameLayout root with a header, close button, cover image,
 * benefits list and loading view, plus a plans container and monthly, quarterly and yearly cards.
 * Each plan has the same seven texts: title, price, discounted price, discount, period, billing
 * and recommended. Code that fills one plan can therefore follow the same field pattern for the
 * others. All views are looked up once in the constructor, when bind or inflate runs.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.android.material.card.MaterialCardView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** View binding for fragment_membership: the views its screen reads. */
public final class FragmentMembershipBinding implements ViewBinding {
  /**
   * The root must be a FrameLayout, because bind casts to it.
   */
  private final FrameLayout rootView;
  public final LinearLayout sheetContent;
  public final TextView headerText;
  public final ImageView closeButton;
  public final ImageView coverImage;
  public final TextView titleText;
  public final RecyclerView benefitsList;
  public final ProgressBar loadingView;
  public final LinearLayout plansContainer;
  /**
   * Monthly, quarterly and yearly form three parallel groups, each a MaterialCardView and seven
   * TextViews whose ids share the plan prefix, for example monthly_price_text,
   * quarterly_price_text and yearly_price_text.
   */
  public final MaterialCardView monthlyCard;
  public final TextView monthlyTitleText;
  public final TextView monthlyPriceText;
  public final TextView monthlyDiscountedPriceText;
  public final TextView monthlyDiscountText;
  public final TextView monthlyPeriodText;
  public final TextView monthlyBillingText;
  public final TextView monthlyRecommendedText;
  public final MaterialCardView quarterlyCard;
  public final TextView quarterlyTitleText;
  public final TextView quarterlyPriceText;
  public final TextView quarterlyDiscountedPriceText;
  public final TextView quarterlyDiscountText;
  public final TextView quarterlyPeriodText;
  public final TextView quarterlyBillingText;
  public final TextView quarterlyRecommendedText;
  public final MaterialCardView yearlyCard;
  public final TextView yearlyTitleText;
  public final TextView yearlyPriceText;
  public final TextView yearlyDiscountedPriceText;
  public final TextView yearlyDiscountText;
  public final TextView yearlyPeriodText;
  public final TextView yearlyBillingText;
  public final TextView yearlyRecommendedText;

  private FragmentMembershipBinding(FrameLayout rootView) {
    this.rootView = rootView;
    // Each lookup uses findViewById with no check, so an id missing from the layout leaves its
    // field null instead of failing here; callers must allow for null in such views.
    this.sheetContent = rootView.findViewById(R.id.sheet_content);
    this.headerText = rootView.findViewById(R.id.header_text);
    this.closeButton = rootView.findViewById(R.id.close_button);
    this.coverImage = rootView.findViewById(R.id.cover_image);
    this.titleText = rootView.findViewById(R.id.title_text);
    // benefitsList is a RecyclerView, and no adapter or layout manager is set here, so the screen
    // must attach both before any items show.
    this.benefitsList = rootView.findViewById(R.id.benefits_list);
    this.loadingView = rootView.findViewById(R.id.loading_view);
    this.plansContainer = rootView.findViewById(R.id.plans_container);
    this.monthlyCard = rootView.findViewById(R.id.monthly_card);
    this.monthlyTitleText = rootView.findViewById(R.id.monthly_title_text);
    this.monthlyPriceText = rootView.findViewById(R.id.monthly_price_text);
    this.monthlyDiscountedPriceText = rootView.findViewById(R.id.monthly_discounted_price_text);
    this.monthlyDiscountText = rootView.findViewById(R.id.monthly_discount_text);
    this.monthlyPeriodText = rootView.findViewById(R.id.monthly_period_text);
    this.monthlyBillingText = rootView.findViewById(R.id.monthly_billing_text);
    this.monthlyRecommendedText = rootView.findViewById(R.id.monthly_recommended_text);
    this.quarterlyCard = rootView.findViewById(R.id.quarterly_card);
    this.quarterlyTitleText = rootView.findViewById(R.id.quarterly_title_text);
    this.quarterlyPriceText = rootView.findViewById(R.id.quarterly_price_text);
    this.quarterlyDiscountedPriceText = rootView.findViewById(R.id.quarterly_discounted_price_text);
    this.quarterlyDiscountText = rootView.findViewById(R.id.quarterly_discount_text);
    this.quarterlyPeriodText = rootView.findViewById(R.id.quarterly_period_text);
    this.quarterlyBillingText = rootView.findViewById(R.id.quarterly_billing_text);
    this.quarterlyRecommendedText = rootView.findViewById(R.id.quarterly_recommended_text);
    this.yearlyCard = rootView.findViewById(R.id.yearly_card);
    this.yearlyTitleText = rootView.findViewById(R.id.yearly_title_text);
    this.yearlyPriceText = rootView.findViewById(R.id.yearly_price_text);
    this.yearlyDiscountedPriceText = rootView.findViewById(R.id.yearly_discounted_price_text);
    this.yearlyDiscountText = rootView.findViewById(R.id.yearly_discount_text);
    this.yearlyPeriodText = rootView.findViewById(R.id.yearly_period_text);
    this.yearlyBillingText = rootView.findViewById(R.id.yearly_billing_text);
    this.yearlyRecommendedText = rootView.findViewById(R.id.yearly_recommended_text);
  }

  /**
   * Returns the FrameLayout type, so callers need no cast.
   */
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * This overload has no parent, so the root gets no layout params from one.
   */
  public static FragmentMembershipBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentMembershipBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent with attachToRoot false, so the parent only shapes the layout
    // params. addView attaches the view, throwing if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_membership, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentMembershipBinding bind(View rootView) {
    // Casts to FrameLayout, so a root of any other class throws a ClassCastException before any
    // lookup.
    return new FragmentMembershipBinding((FrameLayout) rootView);
  }
}
