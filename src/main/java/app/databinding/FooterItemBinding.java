/*
 * Binds the footer_item row: a LinearLayout root with a profile image, a message text and a
 * button, each looked up once in the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/** The store home's footer row (layout footer_item). */
public final class FooterItemBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final ImageView imgProfilePic;
  public final TextView graphyMessage;
  public final Button openGraphyBtn;

  private FooterItemBinding(LinearLayout rootView) {
    this.rootView = rootView;
    // Uses plain findViewById with no check, so a missing id leaves the field null instead of
    // failing at bind time.
    imgProfilePic = rootView.findViewById(R.id.img_profile_pic);
    graphyMessage = rootView.findViewById(R.id.graphy_message);
    openGraphyBtn = rootView.findViewById(R.id.open_graphy_btn);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FooterItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FooterItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only provides layout params. Attaching is done by addView, which
    // throws when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.footer_item, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FooterItemBinding bind(View rootView) {
    return new FooterItemBinding((LinearLayout) rootView);
  }
}
