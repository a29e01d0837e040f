/*
 * Binds the all-categories screen by looking up each child of a LinearLayout root once, at
 * construction, and keeping the results in final fields; the inflate methods create the view tree,
 * and bind turns an existing root into a binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** All categories and all courses (layout activity_all_category_view_all). */
public final class ActivityAllCategoryViewAllBinding implements ViewBinding {
  private final LinearLayout rootView;
  /**
   * rootLayout is the same object as rootView, so it and getRoot return one LinearLayout.
   */
  public final LinearLayout rootLayout;
  public final ImageView backButton;
  public final NestedScrollView scrollView;
  public final RecyclerView rvCategories;
  public final SectionTitleBinding titleLayout;
  public final LoadingItemBinding loadingLayout;
  public final RecyclerView rvCourses;

  private ActivityAllCategoryViewAllBinding(LinearLayout rootView) {
    this.rootView = rootView;
    rootLayout = rootView;
    backButton = rootView.findViewById(R.id.back_button);
    scrollView = rootView.findViewById(R.id.scroll_view);
    rvCategories = rootView.findViewById(R.id.rv_categories);
    // Each included layout gets its own nested binding, built from the view found under its
    // include id.
    titleLayout = SectionTitleBinding.bind(rootView.findViewById(R.id.title_layout));
    loadingLayout = LoadingItemBinding.bind(rootView.findViewById(R.id.loading_layout));
    rvCourses = rootView.findViewById(R.id.rv_courses);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityAllCategoryViewAllBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAllCategoryViewAllBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the view is added by hand below; parent may
    // be null only when attachToParent is false, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_all_category_view_all, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ActivityAllCategoryViewAllBinding bind(View rootView) {
    // The cast throws ClassCastException if the given root is not a LinearLayout.
    return new ActivityAllCategoryViewAllBinding((LinearLayout) rootView);
  }
}
