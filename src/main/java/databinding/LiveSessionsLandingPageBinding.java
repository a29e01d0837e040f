/*
 * Inflates live_sessions_landing_page and keeps the landing page's views as fields. These are a
 * swipe-to-refresh container, back button, placeholder, cover card and image, title, date and
 * time, labels and description, outcomes list, testimonial and host sliders with dot indicators,
 * and a bottom bar with price, mrpText, discount, a hurry-up label and two register buttons. There
 * is one inflate, with no parent, and no bind. The private constructor looks each view up once by
 * id, so a missing id leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

/** View binding for live_sessions_landing_page: the views the live session landing page reads. */
public final class LiveSessionsLandingPageBinding implements ViewBinding {
  private final RelativeLayout rootView;
  public final SwipeRefreshLayout swipeRefreshLayout;
  public final ImageView backButton;
  public final ViewBinding placeholderLayout;
  public final MaterialCardView coverCard;
  public final ImageView coverImage;
  public final View lapsedTooltipAnchor;
  public final Chip genericChip;
  public final TextView titleText;
  public final LinearLayout detailsLayout;
  public final TextView dateText;
  public final TextView timeText;
  public final TextView registeredLabel;
  public final TextView aboutLabel;
  public final WebView txtDescription;
  public final TextView outcomesLabel;
  public final RecyclerView outcomesList;
  public final TextView testimonialsLabel;
  public final ViewPager testimonialSlider;
  public final DotsIndicator testimonialIndicator;
  public final TextView hostsLabel;
  public final ViewPager hostsSlider;
  public final DotsIndicator hostsIndicator;
  public final LinearLayout bottomBar;
  public final LinearLayout priceLayout;
  public final TextView priceValue;
  public final TextView mrpText;
  public final TextView discountText;
  public final AppCompatTextView hurryUpLabel;
  public final MaterialButton registerBtn;
  public final MaterialButton registerBtn2;

  private LiveSessionsLandingPageBinding(RelativeLayout rootView) {
    this.rootView = rootView;
    this.swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
    this.backButton = rootView.findViewById(R.id.back_button);
    View placeholder = rootView.findViewById(R.id.placeholder_layout);
    // The placeholder is exposed as a ViewBinding rather than a view type. The lambda's getRoot
    // returns the view found on the line above, captured once, so callers reach it through
    // placeholderLayout.getRoot().
    this.placeholderLayout = () -> placeholder;
    this.coverCard = rootView.findViewById(R.id.cover_card);
    this.coverImage = rootView.findViewById(R.id.cover_image);
    // Held as a plain View, so only View members such as position and visibility are reachable
    // through this field.
    this.lapsedTooltipAnchor = rootView.findViewById(R.id.lapsed_tooltip_anchor);
    this.genericChip = rootView.findViewById(R.id.generic_chip);
    this.titleText = rootView.findViewById(R.id.title_text);
    this.detailsLayout = rootView.findViewById(R.id.details_layout);
    this.dateText = rootView.findViewById(R.id.date_text);
    this.timeText = rootView.findViewById(R.id.time_text);
    this.registeredLabel = rootView.findViewById(R.id.registered_label);
    this.aboutLabel = rootView.findViewById(R.id.about_label);
    // Despite the txt prefix, this field is a WebView, so its content cannot be set with setText.
    this.txtDescription = rootView.findViewById(R.id.txt_description);
    this.outcomesLabel = rootView.findViewById(R.id.outcomes_label);
    this.outcomesList = rootView.findViewById(R.id.outcomes_list);
    this.testimonialsLabel = rootView.findViewById(R.id.testimonials_label);
    this.testimonialSlider = rootView.findViewById(R.id.testimonial_slider);
    // Each slider has its own DotsIndicator field. testimonialIndicator pairs by name with
    // testimonialSlider and hostsIndicator with hostsSlider, but nothing here links them.
    this.testimonialIndicator = rootView.findViewById(R.id.testimonial_indicator);
    this.hostsLabel = rootView.findViewById(R.id.hosts_label);
    this.hostsSlider = rootView.findViewById(R.id.hosts_slider);
    this.hostsIndicator = rootView.findViewById(R.id.hosts_indicator);
    this.bottomBar = rootView.findViewById(R.id.bottom_bar);
    this.priceLayout = rootView.findViewById(R.id.price_layout);
    this.priceValue = rootView.findViewById(R.id.price_value);
    this.mrpText = rootView.findViewById(R.id.mrp_text);
    this.discountText = rootView.findViewById(R.id.discount_text);
    this.hurryUpLabel = rootView.findViewById(R.id.hurry_up_label);
    this.registerBtn = rootView.findViewById(R.id.register_btn);
    // These are two separate buttons with different ids. Each needs its own listener, since the
    // binding does not tie them together.
    this.registerBtn2 = rootView.findViewById(R.id.register_btn2);
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static LiveSessionsLandingPageBinding inflate(LayoutInflater inflater) {
    // Inflates with a null parent and returns without attaching, so the caller adds getRoot() to
    // its container. The cast throws if the layout root is not a RelativeLayout.
    return new LiveSessionsLandingPageBinding((RelativeLayout) inflater.inflate(R.layout.live_sessions_landing_page, null, false));
  }
}
