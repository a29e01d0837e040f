/*
 * Binds the course listing screen: a back button and title, a scroll view with category and
 * sub-category lists, a loading skeleton and the course list. The private constructor finds each
 * view by id from a LinearLayout root, and both inflate overloads reach it through bind. The
 * skeleton is wrapped in the shimmer binding type declared in ActivityViewAllLiveSessionsBinding,
 * so this screen and that one use one binding type for it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** A row's or a category's courses (layout torvo_bex_course_view_all). */
public final class TorvoBexCourseViewAllBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final LinearLayout rootLayout;
  public final ImageView backButton;
  public final TextView titleTextView;
  public final NestedScrollView scrollView;
  public final RecyclerView categoriesRecyclerView;
  public final LinearLayout subCategoriesSection;
  public final RecyclerView subCategoriesRecyclerView;
  public final ActivityViewAllLiveSessionsBinding.ShimmerBinding skeletonLayout;
  public final RecyclerView coursesRecyclerView;

  private TorvoBexCourseViewAllBinding(LinearLayout rootView) {
    this.rootView = rootView;
    // rootLayout is the same object as rootView, so callers reach the root either through this
    // field or through getRoot.
    rootLayout = rootView;
    backButton = rootView.findViewById(R.id.back_button);
    titleTextView = rootView.findViewById(R.id.title_text_view);
    scrollView = rootView.findViewById(R.id.scroll_view);
    categoriesRecyclerView = rootView.findViewById(R.id.categories_recycler_view);
    subCategoriesSection = rootView.findViewById(R.id.sub_categories_section);
    subCategoriesRecyclerView = rootView.findViewById(R.id.sub_categories_recycler_view);
    // The nested binding is constructed directly rather than through a static bind. It receives
    // whatever view skeleton_layout finds, including null when the id is missing.
    skeletonLayout = new ActivityViewAllLiveSessionsBinding.ShimmerBinding(rootView.findViewById(R.id.skeleton_layout));
    coursesRecyclerView = rootView.findViewById(R.id.courses_recycler_view);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static TorvoBexCourseViewAllBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TorvoBexCourseViewAllBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.torvo_bex_course_view_all, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static TorvoBexCourseViewAllBinding bind(View rootView) {
    return new TorvoBexCourseViewAllBinding((LinearLayout) rootView);
  }
}
