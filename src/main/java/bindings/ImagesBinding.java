/*
 * Holds the activity_images root with its header, pager and navigation views, each found once by
 * id when the binding is constructed. inflate creates the tree from the layout and delegates to
 * bind, so both entry points build the binding the same way, with no component and no observed
 * fields.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.NoVariablesBinding;
import androidx.viewpager.widget.ViewPager;
import com.galridex.reader.R;

/** Binding for activity_images: the views its screens read, each found from the root by id. */
public class ImagesBinding extends NoVariablesBinding {

  public final LinearLayout llMain;
  public final AppCompatImageView btnBack;
  public final AppCompatImageView ivAvatar;
  public final AppCompatTextView tvAvatarInitials;
  public final AppCompatTextView tvSenderName;
  public final AppCompatTextView tvDate;
  public final ViewPager viewPager;
  public final AppCompatImageView btnPrev;
  public final AppCompatImageView btnNext;

  /**
   * The fields are set only after the base constructor returns, so nothing the base runs during
   * construction can see them.
   */
  protected ImagesBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    llMain = root.findViewById(R.id.ll_main);
    btnBack = root.findViewById(R.id.btn_back);
    ivAvatar = root.findViewById(R.id.iv_avatar);
    tvAvatarInitials = root.findViewById(R.id.tv_avatar_initials);
    tvSenderName = root.findViewById(R.id.tv_sender_name);
    tvDate = root.findViewById(R.id.tv_date);
    viewPager = root.findViewById(R.id.view_pager);
    btnPrev = root.findViewById(R.id.btn_prev);
    btnNext = root.findViewById(R.id.btn_next);
  }

  public static ImagesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets a non-null parent supply layout params. The
    // addView below then attaches the root when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_images, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ImagesBinding bind(View root) {
    return new ImagesBinding(null, root, 0);
  }
}
