/*
 * Binds the host profile screen: a LinearLayout root holding the picture, name, designation and
 * bio views, each looked up once when bound.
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

/** View binding for fragment_host_profile: the views its screen reads. */
public final class FragmentHostProfileBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final ImageView profilePic;
  public final TextView tvName;
  public final TextView tvDesignation;
  public final TextView tvBio;

  private FragmentHostProfileBinding(LinearLayout rootView) {
    this.rootView = rootView;
    // Uses findViewById without a check, so a missing id leaves that field null.
    this.profilePic = rootView.findViewById(R.id.profile_pic);
    this.tvName = rootView.findViewById(R.id.tv_name);
    this.tvDesignation = rootView.findViewById(R.id.tv_designation);
    this.tvBio = rootView.findViewById(R.id.tv_bio);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentHostProfileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentHostProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the parent only provides layout params. addView
    // attaches the view and throws if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.fragment_host_profile, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentHostProfileBinding bind(View rootView) {
    // Throws a ClassCastException unless the root is a LinearLayout.
    return new FragmentHostProfileBinding((LinearLayout) rootView);
  }
}
