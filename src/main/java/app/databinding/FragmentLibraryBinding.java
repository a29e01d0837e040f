/*
 * Binds the library screen into LibraryFragmentBinding: top bar, sidebar, title and search
 * layouts, four action buttons, a tab layout and a view pager. mapBindings fills a 15-slot array
 * from the id map. The private constructor passes the slots in the superclass's parameter order,
 * not in slot order.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;

/**
 * Binds fragment_library into the LibraryFragmentBinding fields that the screen reads. The layout declares no variables,
 * so a rebind only clears the pending flag.
 */
public class FragmentLibraryBinding extends LibraryFragmentBinding {

  /**
   * The numbers are slot indices only. title_layout (13) and search_layout (14) have the last
   * slots but are passed fourth and sixth.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.ll_main, 1);
    sViewsWithIds.put(R.id.top_bar_layout, 2);
    sViewsWithIds.put(R.id.sidebar_layout, 3);
    sViewsWithIds.put(R.id.tv_title, 4);
    sViewsWithIds.put(R.id.btn_search, 5);
    sViewsWithIds.put(R.id.btn_redeem_coupon, 6);
    sViewsWithIds.put(R.id.btn_archive, 7);
    sViewsWithIds.put(R.id.btn_bookmarks, 8);
    sViewsWithIds.put(R.id.tab_layout, 9);
    sViewsWithIds.put(R.id.pager_layout, 10);
    sViewsWithIds.put(R.id.view_pager, 11);
    sViewsWithIds.put(R.id.frame_layout, 12);
    sViewsWithIds.put(R.id.title_layout, 13);
    sViewsWithIds.put(R.id.search_layout, 14);
  }

  public FragmentLibraryBinding(DataBindingComponent bindingComponent, View root) {
    // A size of 15 covers slots 0 to 14; a new id needs a larger size.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
  }

  private FragmentLibraryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass constructor's order, so bindings[13] and bindings[14] sit
    // between the sidebar and the buttons. Reordering these lines passes views into the wrong
    // fields or fails a cast.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.LinearLayout) bindings[13]
        , (android.widget.TextView) bindings[4]
        , (android.widget.LinearLayout) bindings[14]
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[5]
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[6]
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[7]
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[8]
        , (com.google.android.material.tabs.TabLayout) bindings[9]
        , (android.widget.LinearLayout) bindings[10]
        , (androidx.viewpager.widget.ViewPager) bindings[11]
        , (android.widget.FrameLayout) bindings[12]
        );
  }
}
