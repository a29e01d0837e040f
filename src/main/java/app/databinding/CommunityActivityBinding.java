/*
 * Holds typed references to the children of the activity_community layout, so callers reach the
 * toolbar, tabs, pager and other views without repeated lookups. inflate delegates to inflateInto,
 * which inflates the layout without attaching it, adds it to the parent if asked, and hands the
 * root to bind. bind looks up each required child by ID in a fixed order and stops at the first
 * one that is absent, throwing with that ID's resource name. An instance is built only after every
 * lookup succeeds, so each public field is non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import app.R;

public final class CommunityActivityBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind stores this same RelativeLayout in rootLayout as well.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LottieAnimationView headphoneAnim;

  @NonNull
  public final AppCompatImageButton audioRoomButton;

  @NonNull
  public final LinearLayoutCompat pagerLayout;

  /**
   * The root layout of the screen
   *
   */
  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * The tabs in community screen
   *
   */
  @NonNull
  public final TabLayout tabs;

  /**
   * The tool_bar  is used to show toolbar
   *
   */
  @NonNull
  public final Toolbar toolBar;

  /**
   * The title for the screen
   *
   */
  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private, so instances come only from bind after every lookup has succeeded. The rootView2
   * argument is stored as rootLayout.
   */
  private CommunityActivityBinding(@NonNull final RelativeLayout rootView,
      @NonNull final FrameLayout frameContainer,
      @NonNull final LottieAnimationView headphoneAnim,
      @NonNull final AppCompatImageButton audioRoomButton,
      @NonNull final LinearLayoutCompat pagerLayout, @NonNull final RelativeLayout rootView2,
      @NonNull final TabLayout tabs, @NonNull final Toolbar toolBar,
      @NonNull final AppCompatTextView titleText, @NonNull final ViewPager viewPager) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.headphoneAnim = headphoneAnim;
    this.audioRoomButton = audioRoomButton;
    this.pagerLayout = pagerLayout;
    this.rootLayout = rootView2;
    this.tabs = tabs;
    this.toolBar = toolBar;
    this.titleText = titleText;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommunityActivityBinding inflate(@NonNull final LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the layout's root gets no layout params from a
    // parent.
    return inflateInto(inflater, null, false);
  }

  @NonNull
  public static CommunityActivityBinding inflateInto(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot is passed as false because inflating with true would return the parent rather
    // than the layout's root. Attaching is done separately with addView, so bind always receives
    // the RelativeLayout root.
    final View root = inflater.inflate(R.layout.activity_community, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommunityActivityBinding bind(@NonNull final View rootView) {
    // Holds the ID currently being looked up, so the code after the block can name whichever view
    // was missing.
    int id;
    // Each failed lookup breaks out of this labeled block and falls through to the throw. Success
    // returns from inside the block, so the throw is reached only on a missing view.
    missingId: {
      id = R.id.frame_container;
      final FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.headphone_anim;
      final LottieAnimationView headphoneAnim = ViewBindings.findChildViewById(rootView, id);
      if (headphoneAnim == null) {
        break missingId;
      }

      id = R.id.ib_audio_room;
      final AppCompatImageButton audioRoomButton = ViewBindings.findChildViewById(rootView, id);
      if (audioRoomButton == null) {
        break missingId;
      }

      id = R.id.ll_pager;
      final LinearLayoutCompat pagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (pagerLayout == null) {
        break missingId;
      }

      // The root itself serves as rootLayout, so it needs no lookup and cannot be missing. The
      // cast throws ClassCastException if the root is not a RelativeLayout.
      final RelativeLayout rootView2 = (RelativeLayout) rootView;

      id = R.id.tabs;
      final TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      final Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.txt_title;
      final AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.view_pager;
      final ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new CommunityActivityBinding((RelativeLayout) rootView, frameContainer, headphoneAnim,
          audioRoomButton, pagerLayout, rootView2, tabs, toolBar, titleText, viewPager);
    }
    // Turns the numeric ID into its resource name. For example, a missing tabs view yields a
    // message ending in a name of the form package:id/tabs.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
