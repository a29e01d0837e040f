/*
 * Holds typed references to nine views of a channel details screen: a LinearLayout, a toolbar,
 * five text views, a TabLayout and a ViewPager. inflate and bind both funnel into the constructor,
 * which looks up each view once from the root.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import app.databinding.NoVariablesBinding;
import androidx.viewpager.widget.ViewPager;
import com.galridex.reader.R;
import com.google.android.material.tabs.TabLayout;

/** Binding for activity_channel_details: the views its screens read, each found from the root by id. */
public class ChannelDetailsBinding extends NoVariablesBinding {

  public final LinearLayout llMain;
  public final Toolbar toolbar;
  public final AppCompatTextView tvTitle;
  public final AppCompatTextView tvName;
  public final AppCompatTextView tvCourse;
  public final AppCompatTextView tvCourseDescription;
  public final AppCompatTextView tvCreated;
  public final TabLayout tabLayout;
  public final ViewPager viewPager;

  /**
   * The lookups finish before any caller can touch the fields, and each field is final. A view
   * absent from the tree leaves its field null, so if the layout omits, say, the
   * tv_course_description id, callers reading tvCourseDescription must tolerate null.
   */
  protected ChannelDetailsBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    llMain = root.findViewById(R.id.ll_main);
    toolbar = root.findViewById(R.id.toolbar);
    tvTitle = root.findViewById(R.id.tv_title);
    tvName = root.findViewById(R.id.tv_name);
    tvCourse = root.findViewById(R.id.tv_course);
    tvCourseDescription = root.findViewById(R.id.tv_course_description);
    tvCreated = root.findViewById(R.id.tv_created);
    tabLayout = root.findViewById(R.id.tab_layout);
    viewPager = root.findViewById(R.id.view_pager);
  }

  public static ChannelDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_channel_details, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ChannelDetailsBinding bind(View root) {
    return new ChannelDetailsBinding(null, root, 0);
  }
}
