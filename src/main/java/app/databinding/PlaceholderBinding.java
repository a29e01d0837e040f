/*
 * Holds the first row of the store home: a heading, a welcome text, an offers pager with its dots
 * indicator and an embedded no-results block. The constructor finds each view once by id. Two
 * single TextViews are wrapped in the StoreHeader and WelcomeName holders, and the included
 * no-results layout gets its own LayoutNoResultsBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import com.galridex.reader.R;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

/** The store home's first row (layout placeholder): heading, welcome text, offers pager, no-courses notice. */
public final class PlaceholderBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final StoreHeader storeHeader;
  public final WelcomeName whWelcomeName;
  public final LinearLayout offersContainer;
  public final ViewPager storeOffersPager;
  public final DotsIndicator dotsIndicator;
  public final LayoutNoResultsBinding layoutPlaceholder;

  private PlaceholderBinding(LinearLayout rootView) {
    this.rootView = rootView;
    storeHeader = new StoreHeader(rootView.findViewById(R.id.sub_heading));
    // welcome_layout is assigned as a TextView, so the view with that id must be a TextView, or
    // construction throws ClassCastException.
    whWelcomeName = new WelcomeName(rootView.findViewById(R.id.welcome_layout));
    offersContainer = rootView.findViewById(R.id.offers_container);
    storeOffersPager = rootView.findViewById(R.id.store_offers_pager);
    dotsIndicator = rootView.findViewById(R.id.dots_indicator);
    // The view with id layout_placeholder must be a FrameLayout, because
    // LayoutNoResultsBinding.bind casts it.
    layoutPlaceholder = LayoutNoResultsBinding.bind(rootView.findViewById(R.id.layout_placeholder));
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The only factory, since the constructor is private and there is no bind(View). Parent must be
   * non-null when attachToParent is true.
   */
  public static PlaceholderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.placeholder, parent, false);
    if (attachToParent) parent.addView(root);
    return new PlaceholderBinding((LinearLayout) root);
  }

  /** The store's heading. */
  public static final class StoreHeader {
    public final TextView subHeading;

    StoreHeader(TextView subHeading) {
      this.subHeading = subHeading;
    }
  }

  /** The welcome text with the user's name. */
  public static final class WelcomeName {
    public final TextView welcomeLayout;

    WelcomeName(TextView welcomeLayout) {
      this.welcomeLayout = welcomeLayout;
    }
  }
}
