/*
 * Inflates fragment_course_player and keeps its course title, watch-progress indicator and texts,
 * tab row and view pager as fields. Both inflate overloads end in bind, which casts the root and
 * runs the private constructor, where each view is found once by id. A view whose id is absent
 * from the layout stays null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import com.galridex.reader.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabLayout;

/** View binding for fragment_course_player: the views its screen reads. */
public final class CoursePlayerBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final LinearLayout rootLayout;
  public final TextView courseTitle;
  public final ImageView ivAvatarBot;
  public final LinearLayout llWatchProgress;
  public final CircularProgressIndicator cpCourse;
  public final TextView txtWatchMinute;
  public final TextView txtWatchLimitMsg;
  public final TextView txtWatchMsg;
  public final LinearLayout bottomContainer;
  public final TabLayout tabs;
  public final ViewPager vpPager;

  private CoursePlayerBinding(LinearLayout rootView) {
    this.rootView = rootView;
    // If the root itself carries root_layout, findViewById returns the root, so rootLayout and
    // rootView are the same object.
    this.rootLayout = rootView.findViewById(R.id.root_layout);
    this.courseTitle = rootView.findViewById(R.id.course_title);
    this.ivAvatarBot = rootView.findViewById(R.id.iv_avatar_bot);
    this.llWatchProgress = rootView.findViewById(R.id.ll_watch_progress);
    this.cpCourse = rootView.findViewById(R.id.cp_course);
    this.txtWatchMinute = rootView.findViewById(R.id.txt_watch_minute);
    this.txtWatchLimitMsg = rootView.findViewById(R.id.txt_watch_limit_msg);
    this.txtWatchMsg = rootView.findViewById(R.id.txt_watch_msg);
    this.bottomContainer = rootView.findViewById(R.id.bottom_container);
    this.tabs = rootView.findViewById(R.id.tabs);
    this.vpPager = rootView.findViewById(R.id.vp_pager);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static CoursePlayerBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must add getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  public static CoursePlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets LayoutInflater build layout params from it
    // without adding the view. If attachToParent is true and the parent is null, addView throws.
    View root = inflater.inflate(R.layout.fragment_course_player, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * Works on any root already inflated from fragment_course_player. A root that is not a
   * LinearLayout throws ClassCastException.
   */
  public static CoursePlayerBinding bind(View rootView) {
    return new CoursePlayerBinding((LinearLayout) rootView);
  }
}
