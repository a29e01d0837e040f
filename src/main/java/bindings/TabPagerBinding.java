/*
 * Abstract binding that holds a tab strip and its pager; DialogAllReactionsBindingImpl fills both
 * from mapped slots.
 */
package bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cc.cuichanghao.library.InfiniteViewPager;
import cc.cuichanghao.library.RecyclerTabLayout;

public abstract class TabPagerBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerTabLayout tabLayout;
    @NonNull
    public final InfiniteViewPager viewPager;

    /**
     * Stores the two views as given, after the base class records the component, root and field
     * count.
     */
    public TabPagerBinding(Object component, View view, int variables,
                           RecyclerTabLayout tabLayout, InfiniteViewPager viewPager) {
        super(component, view, variables);
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }
}
