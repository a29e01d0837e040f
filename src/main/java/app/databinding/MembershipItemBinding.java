/*
 * Holds the membership card's container, Lottie animation, title, subtitle and explore button.
 * Both inflate overloads go through bind, which casts the root to FrameLayout. The constructor
 * then finds each child once by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.galridex.reader.R;

/** The store home's membership card (layout membership_item). */
public final class MembershipItemBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final LinearLayout membershipLayout;
  public final LottieAnimationView membershipAnimation;
  public final TextView title;
  public final TextView memberShipSubtitle;
  public final Button exploreButton;

  private MembershipItemBinding(FrameLayout rootView) {
    this.rootView = rootView;
    // These lookups search the whole tree under the root, so a missing id leaves its field null
    // rather than failing.
    membershipLayout = rootView.findViewById(R.id.membership_layout);
    membershipAnimation = rootView.findViewById(R.id.membership_animation);
    title = rootView.findViewById(R.id.title);
    memberShipSubtitle = rootView.findViewById(R.id.member_ship_subtitle);
    exploreButton = rootView.findViewById(R.id.explore_button);
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static MembershipItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Never inflates attached. Parent must be non-null when attachToParent is true, since addView is
   * then called on it.
   */
  public static MembershipItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.membership_item, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * A root of any type other than FrameLayout makes the cast throw ClassCastException.
   */
  public static MembershipItemBinding bind(View rootView) {
    return new MembershipItemBinding((FrameLayout) rootView);
  }
}
