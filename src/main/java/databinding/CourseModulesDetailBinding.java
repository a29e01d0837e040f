/*
 * Inflates course_modules_detail and keeps the root plus the back button, share button and
 * recycler view, each looked up once from the root by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** A package's courses or a course's modules (layout course_modules_detail). */
public final class CourseModulesDetailBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final LinearLayout llMain;
  public final ImageView backButton;
  public final ImageView shareButton;
  public final RecyclerView recyclerView;

  private CourseModulesDetailBinding(LinearLayout rootView) {
    this.rootView = rootView;
    // llMain and the root are the same LinearLayout object, so a change through either reference
    // changes the same view.
    llMain = rootView;
    backButton = rootView.findViewById(R.id.back_button);
    shareButton = rootView.findViewById(R.id.share_button);
    recyclerView = rootView.findViewById(R.id.recycler_view);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static CourseModulesDetailBinding inflate(LayoutInflater inflater) {
    // The cast throws ClassCastException if the layout's root is not a LinearLayout.
    return new CourseModulesDetailBinding((LinearLayout) inflater.inflate(R.layout.course_modules_detail, null, false));
  }
}
