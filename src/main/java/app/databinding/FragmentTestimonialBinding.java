/*
 * Holds the views of the fragment_testimonial layout so a screen can fill a testimonial card
 * without repeated lookups. Either inflate overload ends in bind, which casts the root to
 * LinearLayout. The private constructor then looks up each child once by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** View binding for fragment_testimonial: the views its screen reads. */
public final class FragmentTestimonialBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final CardView cardView;
  public final ImageView profilePic;
  public final TextView tvName;
  public final TextView tvDesignation;
  public final TextView tvTestimonial;
  public final View courseIndicator;

  /**
   * Each field is found by id anywhere under the root. An id missing from the layout leaves that
   * field null, because findViewById returns null for it.
   */
  private FragmentTestimonialBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.cardView = rootView.findViewById(R.id.card_view);
    this.profilePic = rootView.findViewById(R.id.profile_pic);
    this.tvName = rootView.findViewById(R.id.tv_name);
    this.tvDesignation = rootView.findViewById(R.id.tv_designation);
    this.tvTestimonial = rootView.findViewById(R.id.tv_testimonial);
    this.courseIndicator = rootView.findViewById(R.id.course_indicator);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentTestimonialBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated unattached and only then added to parent. So parent must be
   * non-null whenever attachToParent is true.
   */
  public static FragmentTestimonialBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_testimonial, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentTestimonialBinding bind(View rootView) {
    return new FragmentTestimonialBinding((LinearLayout) rootView);
  }
}
