// Stands in for cc.cuichanghao's RecyclerTabLayout, which the registry does not serve: a
// horizontal list of the view pager's page titles; a tap selects the page and the selected tab
// follows the pager.
package cc.cuichanghao.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class RecyclerTabLayout extends RecyclerView {
    private ViewPager mViewPager;

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setUpWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getAdapter().notifyDataSetChanged();
                scrollToPosition(position);
            }
        });
        setAdapter(new TabAdapter());
    }

    /**
     * This stub needs setUpWithViewPager first, while the library, when no pager is set, moves to
     * the tab itself. Here the tab list jumps to the position and ignores smoothScroll.
     */
    public void setCurrentItem(int position, boolean smoothScroll) {
        mViewPager.setCurrentItem(position, smoothScroll);
        scrollToPosition(position);
    }

    private class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tab = new TextView(parent.getContext());
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            tab.setGravity(Gravity.CENTER);
            return new RecyclerView.ViewHolder(tab) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView tab = (TextView) holder.itemView;
            PagerAdapter pages = mViewPager.getAdapter();
            tab.setText(pages == null ? null : pages.getPageTitle(position));
            boolean selected = position == mViewPager.getCurrentItem();
            // The selected tab shows only as bold text. This stub draws no indicator line, unlike
            // the library.
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setOnClickListener(v -> mViewPager.setCurrentItem(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            PagerAdapter pages = mViewPager.getAdapter();
            return pages == null ? 0 : pages.getCount();
        }
    }
}
