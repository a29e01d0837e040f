/*
 * Binds the store screen: a CoordinatorLayout root with an app bar and toolbar, a search field, a
 * profile picture, a notification badge, a renewal banner, a RecyclerView list and an embedded
 * no-internet layout. inflate builds the view tree and passes its root to bind. bind looks up
 * sixteen required children by id in a fixed order and builds one immutable holder. The first
 * lookup that returns null stops the process, and its id is named in a NullPointerException. The
 * layout must therefore contain every listed view with a matching type.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Fields are public final and set once in the private constructor, so callers read views directly
 * but cannot replace them. The root stays private behind getRoot.
 */
public final class StoreFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppCompatAutoCompleteTextView actvSearch;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialButton btnRenew;

  @NonNull
  public final MaterialCardView cardProfilePic;

  @NonNull
  public final RelativeLayout frameNotifications;

  @NonNull
  public final FrameLayout frameSearch;

  @NonNull
  public final AppCompatImageButton ibCloseNew;

  @NonNull
  public final AppCompatImageView ibNotifications;

  @NonNull
  public final AppCompatImageView ibSearch;

  @NonNull
  public final NoInternetBinding layoutNoInternet;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LinearLayoutCompat llRenewMembership;

  @NonNull
  public final AppCompatImageView profilePic;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView txtNotificationCount;

  @NonNull
  public final AppCompatTextView txtRenewMembership;

  /**
   * Only bind calls this constructor, passing arguments in the same alphabetical order as the
   * fields. Several parameters share a type, such as the three AppCompatImageViews, so reordering
   * them still compiles but assigns the wrong views.
   */
  private StoreFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatAutoCompleteTextView actvSearch, @NonNull AppBarLayout appBar,
      @NonNull MaterialButton btnRenew, @NonNull MaterialCardView cardProfilePic,
      @NonNull RelativeLayout frameNotifications, @NonNull FrameLayout frameSearch,
      @NonNull AppCompatImageButton ibCloseNew, @NonNull AppCompatImageView ibNotifications,
      @NonNull AppCompatImageView ibSearch, @NonNull NoInternetBinding layoutNoInternet,
      @NonNull RecyclerView list, @NonNull LinearLayoutCompat llRenewMembership,
      @NonNull AppCompatImageView profilePic, @NonNull Toolbar toolbar,
      @NonNull AppCompatTextView txtNotificationCount,
      @NonNull AppCompatTextView txtRenewMembership) {
    this.rootView = rootView;
    this.actvSearch = actvSearch;
    this.appBar = appBar;
    this.btnRenew = btnRenew;
    this.cardProfilePic = cardProfilePic;
    this.frameNotifications = frameNotifications;
    this.frameSearch = frameSearch;
    this.ibCloseNew = ibCloseNew;
    this.ibNotifications = ibNotifications;
    this.ibSearch = ibSearch;
    this.layoutNoInternet = layoutNoInternet;
    this.list = list;
    this.llRenewMembership = llRenewMembership;
    this.profilePic = profilePic;
    this.toolbar = toolbar;
    this.txtNotificationCount = txtNotificationCount;
    this.txtRenewMembership = txtRenewMembership;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater use the parent's layout params
    // without attaching. It also keeps the returned view as the screen's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_store, parent, false);
    // Attaching happens only on request and before bind runs, so a failed bind can leave the root
    // already added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // Lookups follow field order. For example, if both app_bar and toolbar were absent, the
      // exception would name app_bar, because it is tried first.
      id = R.id.actv_search;
      // The lookup searches the views under rootView. The cast assumes the found view has the
      // declared class; a view of another class fails with ClassCastException, not the
      // missing-view exception.
      AppCompatAutoCompleteTextView actvSearch = (AppCompatAutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
      if (actvSearch == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_renew;
      MaterialButton btnRenew = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnRenew == null) {
        break missingId;
      }

      id = R.id.card_profile_pic;
      MaterialCardView cardProfilePic = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardProfilePic == null) {
        break missingId;
      }

      id = R.id.frame_notifications;
      RelativeLayout frameNotifications = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameNotifications == null) {
        break missingId;
      }

      id = R.id.frame_search;
      FrameLayout frameSearch = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameSearch == null) {
        break missingId;
      }

      id = R.id.ib_close_new;
      AppCompatImageButton ibCloseNew = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (ibCloseNew == null) {
        break missingId;
      }

      id = R.id.ib_notifications;
      AppCompatImageView ibNotifications = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ibNotifications == null) {
        break missingId;
      }

      id = R.id.ib_search;
      AppCompatImageView ibSearch = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ibSearch == null) {
        break missingId;
      }

      // The no-internet area is an included layout. The found view is handed to
      // NoInternetBinding.bind, and the nested binding object is stored instead of the raw view.
      id = R.id.layout_no_internet;
      View layoutNoInternet = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoInternet == null) {
        break missingId;
      }
      // Any failure inside the nested bind propagates from here, before list and the later ids are
      // checked.
      NoInternetBinding binding_layoutNoInternet = NoInternetBinding.bind(layoutNoInternet);

      id = R.id.list;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.ll_renew_membership;
      LinearLayoutCompat llRenewMembership = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (llRenewMembership == null) {
        break missingId;
      }

      id = R.id.profile_pic;
      AppCompatImageView profilePic = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (profilePic == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_notification_count;
      AppCompatTextView txtNotificationCount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtNotificationCount == null) {
        break missingId;
      }

      id = R.id.txt_renew_membership;
      AppCompatTextView txtRenewMembership = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtRenewMembership == null) {
        break missingId;
      }

      // The root cast comes last. A root that is not a CoordinatorLayout therefore fails only once
      // all sixteen lookups have succeeded.
      return new StoreFragmentBinding((CoordinatorLayout) rootView, actvSearch, appBar, btnRenew,
          cardProfilePic, frameNotifications, frameSearch, ibCloseNew, ibNotifications, ibSearch,
          binding_layoutNoInternet, list, llRenewMembership, profilePic, toolbar,
          txtNotificationCount, txtRenewMembership);
    }
    // id holds the resource that was being looked up when the block was left; getResourceName
    // gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
