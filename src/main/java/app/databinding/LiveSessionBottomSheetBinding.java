/*
 * View binding, with no observable data, for a bottom sheet rooted at a CoordinatorLayout. inflate
 * loads the layout, adds it to the parent only when asked, and hands the root to bind, which looks
 * up seven child views by ID and builds the binding from them. If any lookup fails, bind throws a
 * NullPointerException naming the missing view's resource instead of returning a partial binding.
 */
package app.databinding;

import app.res.IdRes;
import app.res.LayoutRes;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;

import com.galridex.reader.R;

public final class LiveSessionBottomSheetBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final AppCompatImageView closeDialogIcon;

  public final MaterialButton registerButton;

  public final AppCompatTextView supportingLabel;

  public final FrameLayout topContainer;

  public final AppCompatTextView orderIdText;

  public final AppCompatTextView subText;

  public final AppCompatTextView titleText;

  private LiveSessionBottomSheetBinding(CoordinatorLayout rootView,
      AppCompatImageView closeDialogIcon, MaterialButton registerButton,
      AppCompatTextView supportingLabel, FrameLayout topContainer,
      AppCompatTextView orderIdText, AppCompatTextView subText,
      AppCompatTextView titleText) {
    this.rootView = rootView;
    this.closeDialogIcon = closeDialogIcon;
    this.registerButton = registerButton;
    this.supportingLabel = supportingLabel;
    this.topContainer = topContainer;
    this.orderIdText = orderIdText;
    this.subText = subText;
    this.titleText = titleText;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static LiveSessionBottomSheetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root itself while still
    // using parent for layout params; the root is then added by hand. With attachToParent true and
    // a null parent, addView throws NullPointerException.
    View root = inflater.inflate(LayoutRes.fragment_live_session_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LiveSessionBottomSheetBinding bind(View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the view that was not
    // found; the success path returns inside the block, so the lines after it run only for a
    // missing view.
    missingId: {
      id = IdRes.close_dialog;
      // findChildViewById searches the views below rootView, not rootView itself; lookups run in
      // field order and the first one not found is reported.
      AppCompatImageView closeDialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeDialogIcon == null) {
        break missingId;
      }

      id = IdRes.register_btn;
      MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = IdRes.supporting_label;
      AppCompatTextView supportingLabel = ViewBindings.findChildViewById(rootView, id);
      if (supportingLabel == null) {
        break missingId;
      }

      id = IdRes.top_container;
      FrameLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = IdRes.txt_order_id;
      AppCompatTextView orderIdText = ViewBindings.findChildViewById(rootView, id);
      if (orderIdText == null) {
        break missingId;
      }

      id = IdRes.txt_sub_text;
      AppCompatTextView subText = ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      id = IdRes.txt_title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a CoordinatorLayout.
      return new LiveSessionBottomSheetBinding((CoordinatorLayout) rootView, closeDialogIcon,
          registerButton, supportingLabel, topContainer, orderIdText, subText, titleText);
    }
    // getResourceName gives the full package:type/entry name of the ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
