/*
 * Declares the fourteen views of the library screen that a concrete subclass finds and passes to
 * the constructor. They are the top bar, title, search, four action buttons, tab strip, view pager
 * and a frame container. This class only stores them as public final fields. As a
 * NoVariablesBinding, it has nothing to rebind beyond clearing the pending flag.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

/** The views of fragment_library that its screen reads. */
public abstract class LibraryFragmentBinding extends NoVariablesBinding {

  public final LinearLayout llMain;
  public final LinearLayout topBarLayout;
  public final LinearLayout sidebarLayout;
  public final LinearLayout titleLayout;
  public final TextView tvTitle;
  public final LinearLayout searchLayout;
  public final AppCompatImageButton btnSearch;
  public final AppCompatImageButton btnRedeemCoupon;
  public final AppCompatImageButton btnArchive;
  public final AppCompatImageButton btnBookmarks;
  public final TabLayout tabLayout;
  public final LinearLayout pagerLayout;
  public final ViewPager viewPager;
  public final FrameLayout frameLayout;

  protected LibraryFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llMain,
      LinearLayout topBarLayout,
      LinearLayout sidebarLayout,
      LinearLayout titleLayout,
      TextView tvTitle,
      LinearLayout searchLayout,
      AppCompatImageButton btnSearch,
      AppCompatImageButton btnRedeemCoupon,
      AppCompatImageButton btnArchive,
      AppCompatImageButton btnBookmarks,
      TabLayout tabLayout,
      LinearLayout pagerLayout,
      ViewPager viewPager,
      FrameLayout frameLayout) {
    // The superclass constructor runs before any field here is assigned, and it already calls
    // invalidateAll. That is harmless because NoVariablesBinding's rebind only clears its flag and
    // reads none of these fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.llMain = llMain;
    this.topBarLayout = topBarLayout;
    this.sidebarLayout = sidebarLayout;
    this.titleLayout = titleLayout;
    this.tvTitle = tvTitle;
    this.searchLayout = searchLayout;
    this.btnSearch = btnSearch;
    this.btnRedeemCoupon = btnRedeemCoupon;
    this.btnArchive = btnArchive;
    this.btnBookmarks = btnBookmarks;
    this.tabLayout = tabLayout;
    this.pagerLayout = pagerLayout;
    this.viewPager = viewPager;
    this.frameLayout = frameLayout;
  }
}
