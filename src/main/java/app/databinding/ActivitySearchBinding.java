/*
 * Declares the search screen's views as final fields that a concrete subclass fills through the
 * protected constructor. That constructor first forwards the binding component, root and local
 * field count to ViewDataBinding, then stores each view exactly as passed. The class has no
 * inflate or bind method, so instances come only from a subclass, and each field is assigned once.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.google.android.material.tabs.TabLayout;

/**
 * Abstract holder for the search screen: the search bar, the suggestions list, the empty state
 * and the tabbed result pager.
 */
public abstract class ActivitySearchBinding extends ViewDataBinding {

  public final AppCompatEditText edtSearch;

  public final AppCompatImageButton backButton;

  public final AppCompatImageButton clearButton;

  /**
   * A nested binding for the included empty state layout rather than a plain view, so that
   * layout's own views are reached through it.
   */
  public final NoResultBinding noResult;

  public final ProgressBar progressBar;

  public final LinearLayoutCompat rootLayout;

  public final RecyclerView suggestionsList;

  public final LinearLayout searchContainer;

  public final UnScrollableViewPager viewPager;

  public final TabLayout tabLayout;

  public final AppCompatTextView recentSearches;

  /**
   * The argument order must match what a subclass passes. The back and clear parameters have the
   * same type and sit side by side, so swapping them still compiles but wires each field to the
   * other view.
   */
  protected ActivitySearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText edtSearch,
      AppCompatImageButton backButton,
      AppCompatImageButton clearButton,
      NoResultBinding noResult,
      ProgressBar progressBar,
      LinearLayoutCompat rootLayout,
      RecyclerView suggestionsList,
      LinearLayout searchContainer,
      UnScrollableViewPager viewPager,
      TabLayout tabLayout,
      AppCompatTextView recentSearches) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edtSearch = edtSearch;
    this.backButton = backButton;
    this.clearButton = clearButton;
    this.noResult = noResult;
    this.progressBar = progressBar;
    this.rootLayout = rootLayout;
    this.suggestionsList = suggestionsList;
    this.searchContainer = searchContainer;
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
    this.recentSearches = recentSearches;
  }
}
