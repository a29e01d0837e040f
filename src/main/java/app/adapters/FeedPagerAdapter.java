/*
 * Supplies a pager with feed fragments, one per title. Positions 0, 1 and 2 map to the All, Mine
 * and Trending feed types, passed to FeedFragment in its FEED_TYPE argument.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.reader.fragments.FeedFragment;

public class FeedPagerAdapter extends FragmentPagerAdapter {
    private final String [] pageTitles;

    public FeedPagerAdapter(FragmentManager fm, String [] pageTitles) {
        super(fm);
        this.pageTitles = pageTitles;
    }

    @Override
    public int getCount() {
        // The page count follows the titles array. With more than three titles, positions past 2
        // get null from getItem. Without titles (forum tabs off) the all-feed is the one page.
        return this.pageTitles == null ? 1 : this.pageTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. FragmentPagerAdapter calls this only when it holds no
        // fragment for that position, so each page's argument is set once.
        switch(position) {
            case 0: {
                Fragment fragment = new FeedFragment();
                Bundle args = new Bundle();
                args.putString("FEED_TYPE", "All");
                fragment.setArguments(args);
                return fragment;
            }
            case 1: {
                Fragment fragment = new FeedFragment();
                Bundle args = new Bundle();
                args.putString("FEED_TYPE", "Mine");
                fragment.setArguments(args);
                return fragment;
            }
            case 2: {
                Fragment fragment = new FeedFragment();
                Bundle args = new Bundle();
                args.putString("FEED_TYPE", "Trending");
                fragment.setArguments(args);
                return fragment;
            }
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexing stays in range because getCount returns the same array's length; with no
        // titles, the single page has no title.
        return this.pageTitles == null ? null : this.pageTitles[position];
    }
}
