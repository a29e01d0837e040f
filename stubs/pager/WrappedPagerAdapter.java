// Stands in for the infinite view pager library's wrapping adapter (cc.cuichanghao, not served by
// the registry): it repeats the wrapped adapter's pages infiniteCount times.
package pager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public class WrappedPagerAdapter extends PagerAdapter {

    private final PagerAdapter adapter;
    private int infiniteCount = 1;

    public WrappedPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setInfiniteCount(int infiniteCount) {
        this.infiniteCount = infiniteCount;
    }

    /** Redraws the pages after the wrapped adapter's data changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    private int real(int position) {
        return position % adapter.getCount();
    }

    @Override
    public int getCount() {
        return adapter.getCount() * infiniteCount;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return adapter.instantiateItem(container, real(position));
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        adapter.destroyItem(container, real(position), object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        adapter.setPrimaryItem(container, real(position), object);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(@NonNull android.view.View view, @NonNull Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return adapter.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(real(position));
    }
}
