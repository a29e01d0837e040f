/*
 * Supplies the tabs and page fragments for a library screen, chosen by a type string given at
 * construction. initTabs fills the titles, and getItem builds a new fragment for each page,
 * passing the tab title and, for eBooks, the search query as arguments. An unknown type gives no
 * tabs, so the pager shows no pages.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galridex.reader.fragments.AssessmentLibraryFragment;
import com.galridex.reader.fragments.LibraryFragment2;
import com.galridex.reader.fragments.VideoLibraryFragment;
import navigation.TabType;

import java.util.ArrayList;

public class LibraryPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Static and shared by all instances; constructing with any known type resets it to 0.
     */
    public static int selectedIndex;
    private ArrayList titles;
    private String type;
    private String query;

    public LibraryPagerAdapter(FragmentManager fm, String type, String query) {
        super(fm);
        this.type = type;
        this.query = query;
        initTabs();
    }

    private void initTabs() {
        titles = new ArrayList();
        // Comparisons are exact and case-sensitive; the third case matches the LIBRARY enum name.
        if (type.equals("My eBooks")){
            titles.add("Recent");
            titles.add("Downloaded");
            titles.add("All eBooks");
            selectedIndex = 0;
        }else if(type.equals("My Assessments")){
            titles.add("Recent");
            titles.add("All Assessments");
            titles.add("Upcoming");
            selectedIndex = 0;
        }else if(type.equals(TabType.LIBRARY.name())){
            titles.add("All Videos");
            selectedIndex = 0;
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }


    @Override
    public Fragment getItem(int position) {
        // Remains null only for an unknown type, but then getCount is 0 and the pager never asks
        // for a page.
        Fragment fragment = null;

        if(type.equals("My eBooks")){
            fragment = new LibraryFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("TAB_TITLE", (String) titles.get(position));
            // Only eBook pages receive the search query.
            bundle.putString("SEARCH_QUERY", query);
            fragment.setArguments(bundle);
       }else if(type.equals("My Assessments")){
            fragment = new AssessmentLibraryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("TAB_TITLE", (String) titles.get(position));
            fragment.setArguments(bundle);
        }else if (type.equals(TabType.LIBRARY.name())){
            fragment = new VideoLibraryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("TAB_TITLE", (String) titles.get(position));
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
