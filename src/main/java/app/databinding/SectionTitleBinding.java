/*
 * Binds a row title's icon, text, view-more icon and view-more control, each found by id under a
 * LinearLayout root. It is built either on its own through inflate or nested, as
 * SectionItemBinding builds it from the view with id title_layout. bind casts the root, and the
 * constructor dereferences it at once, so a null or non-LinearLayout root fails there.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** A store home row's title (layout section_title): its icon, text and view-all control. */
public final class SectionTitleBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final ImageView titleIcon;
  public final TextView titleText;
  public final ImageView viewMoreIcon;
  public final TextView viewMoreButton;

  private SectionTitleBinding(LinearLayout rootView) {
    this.rootView = rootView;
    titleIcon = rootView.findViewById(R.id.title_icon);
    titleText = rootView.findViewById(R.id.title_text);
    viewMoreIcon = rootView.findViewById(R.id.view_more_icon);
    viewMoreButton = rootView.findViewById(R.id.view_more_button);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the returned title carries no parent layout params and is not
   * attached.
   */
  public static SectionTitleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SectionTitleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.section_title, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static SectionTitleBinding bind(View rootView) {
    return new SectionTitleBinding((LinearLayout) rootView);
  }
}
