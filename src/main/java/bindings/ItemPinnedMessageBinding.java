/*
 * Wraps an item_pinned_message row and exposes eighteen of its views, each found once by id when
 * the binding is built. inflate creates the tree and forwards the root to bind, which constructs
 * the binding with no component; the ItemPinnedMessageBindingImpl subclass reaches the same
 * constructor with its own component. No view is configured here, so callers fill in the text,
 * images and lists.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import app.databinding.ViewsOnlyBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.galridex.reader.R;

/** Binding for item_pinned_message: the views its screens read, each found from the root by id. */
public class ItemPinnedMessageBinding extends ViewsOnlyBinding {

  /**
   * Each field stays null when the layout lacks its id. A view of a class other than the declared
   * type makes the assignment throw ClassCastException.
   */
  public final LinearLayout layoutMessage;
  public final AppCompatImageView imgAvatar;
  public final AppCompatTextView txtAvatarInitials;
  public final AppCompatTextView txtName;
  public final AppCompatImageView adminBadge;
  public final AppCompatTextView txtTime;
  public final AppCompatTextView txtMessage;
  /**
   * layoutHidden and txtHiddenMessage are looked up alongside txtMessage. Which of them a caller
   * shows is decided outside this class.
   */
  public final LinearLayout layoutHidden;
  public final AppCompatTextView txtHiddenMessage;
  public final FrameLayout layoutImages;
  /**
   * rvImages and rvFiles come back without adapters or layout managers, so the caller must attach
   * both before either list shows anything.
   */
  public final RecyclerView rvImages;
  public final RecyclerView rvFiles;
  public final LinearLayout layoutLinkPreview;
  public final AppCompatImageView imgLinkPreview;
  public final AppCompatImageView imgFavicon;
  public final AppCompatTextView txtSiteName;
  public final AppCompatTextView txtLinkTitle;
  public final AppCompatTextView txtLinkDescription;

  protected ItemPinnedMessageBinding(Object component, View root, int localFieldCount) {
    super(component, root, localFieldCount);
    layoutMessage = root.findViewById(R.id.layout_message);
    imgAvatar = root.findViewById(R.id.img_avatar);
    txtAvatarInitials = root.findViewById(R.id.txt_avatar_initials);
    txtName = root.findViewById(R.id.txt_name);
    adminBadge = root.findViewById(R.id.admin_badge);
    txtTime = root.findViewById(R.id.txt_time);
    txtMessage = root.findViewById(R.id.txt_message);
    layoutHidden = root.findViewById(R.id.layout_hidden);
    txtHiddenMessage = root.findViewById(R.id.txt_hidden_message);
    layoutImages = root.findViewById(R.id.layout_images);
    rvImages = root.findViewById(R.id.rv_images);
    rvFiles = root.findViewById(R.id.rv_files);
    layoutLinkPreview = root.findViewById(R.id.layout_link_preview);
    imgLinkPreview = root.findViewById(R.id.img_link_preview);
    imgFavicon = root.findViewById(R.id.img_favicon);
    txtSiteName = root.findViewById(R.id.txt_site_name);
    txtLinkTitle = root.findViewById(R.id.txt_link_title);
    txtLinkDescription = root.findViewById(R.id.txt_link_description);
  }

  public static ItemPinnedMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so a null parent is allowed when attachToParent is false; a true flag
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_pinned_message, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ItemPinnedMessageBinding bind(View root) {
    return new ItemPinnedMessageBinding(null, root, 0);
  }
}
