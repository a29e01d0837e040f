// Stands in for cc.cuichanghao's infinite view pager library (InfiniteViewPager), which the
// registry does not serve: a ViewPager that tells at which page its adapter's first real page is.
package cc.cuichanghao.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The position of the first real page; a plain adapter starts at 0. */
    public int getOffsetAmount() {
        return 0;
    }
}
