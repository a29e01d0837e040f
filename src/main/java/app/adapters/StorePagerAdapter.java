/*
 * Builds the store's tab list once, in the constructor, from session feature flags, and creates
 * one fragment per tab for a FragmentPagerAdapter. Titles are localized strings kept in a fixed
 * order: courses, blogs, ebooks, assessments, videos, then packages, each added only when its flag
 * allows. getItem works out which tab a position holds by comparing its title with the same
 * localized strings again. Most tabs then receive a fragment with an ITEM_TYPE argument naming the
 * content kind. Flag changes made after construction do not alter the tabs.
 */
package app.adapters;

import AppResources.StringRes;
import com.galridex.reader.R;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.StoreFragment;
import com.galridex.reader.fragments.StoreFragment2;
import com.galridex.reader.fragments.CourseFragment;
import com.galridex.reader.utility.SessionUtility;

import java.util.ArrayList;

public class StorePagerAdapter extends FragmentPagerAdapter {

    private ApplicationLevel appLevel;
    /**
     * Raw list of localized titles; its order is the tab order and its size is what getCount
     * returns.
     */
    private ArrayList tabTitles;
    private boolean gateMode;
    private boolean showBlogs;
    private String viewSource;
    private SessionUtility session;

    public StorePagerAdapter(FragmentManager fragmentManager, Activity activity, boolean gateMode, boolean showBlogs, String viewSource) {
        super(fragmentManager);
        this.gateMode = gateMode;
        this.showBlogs = showBlogs;
        this.viewSource = viewSource;
        session = SessionUtility.getInstance(activity);
        appLevel = ApplicationLevel.getInstance();
        buildTabs();
    }

    private void buildTabs() {
        tabTitles = new ArrayList<>();
        if(session.isCoursesEnabled()){
            tabTitles.add(appLevel.getLocalizedString(StringRes.courses, "courses"));
            // The blogs tab is offered only when courses are enabled and the caller also asks for
            // blogs.
            if(showBlogs) {
                tabTitles.add(appLevel.getLocalizedString(StringRes.BLOGS_TAB, "BLOGS_TAB"));
            }
        }
        if (session.isFeatureEnabled("storeEbooks")) {
            tabTitles.add(appLevel.getLocalizedString(StringRes.ebooks, "ebooks"));
        }
        if (session.isFeatureEnabled("storeAssessments")) {
            tabTitles.add(appLevel.getLocalizedString(StringRes.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB"));
        }
        if (session.isFeatureEnabled("storeVideos")) {
            tabTitles.add(appLevel.getLocalizedString(StringRes.videos, "videos"));
        }
        // In gate mode the packages tab depends on config keys instead of the storePackages flag.
        // Example: gateMode true with storePackages on but neither key present gives no packages
        // tab.
        if(gateMode) {
            if(session.getConfigKeys().contains("gatePackagesCategories") || session.getConfigKeys().contains("upscPackagesCategories")) {
                tabTitles.add(appLevel.getLocalizedString(StringRes.packages, "packages"));
            }
        } else if (session.isFeatureEnabled("storePackages")) {
            tabTitles.add(appLevel.getLocalizedString(StringRes.packages, "packages"));
        }
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public Fragment getItem(int position) {

        // Tabs are matched by title text. This relies on each localized title being distinct and
        // on the strings still matching those used when buildTabs ran.
        if (tabTitles.get(position).equals(appLevel.getLocalizedString(StringRes.courses, "courses"))) {
            Fragment fragment;

            // A null or other viewSource falls back to CourseFragment. The comparison ignores
            // case.
            if(viewSource != null && viewSource.equalsIgnoreCase("filterview")) {
                StoreFragment2 storeFragment2 = new StoreFragment2();
                fragment = storeFragment2;
            } else {
                CourseFragment coursesFragment = new CourseFragment();
                fragment = coursesFragment;
            }
            Bundle args = new Bundle();
            // ITEM_TYPE tells the fragment which kind of content to list; the same key carries
            // eBooks, assessments or packages for the other tabs.
            args.putString("ITEM_TYPE", "courses");
            fragment.setArguments(args);
            return fragment;
        }
        if (tabTitles.get(position).equals(appLevel.getLocalizedString(StringRes.ebooks, "ebooks"))) {
            Fragment fragment = new CourseFragment();
            Bundle args = new Bundle();
            args.putString("ITEM_TYPE", "eBooks");
            fragment.setArguments(args);
            return fragment;
        }
        if (tabTitles.get(position).equals(appLevel.getLocalizedString(StringRes.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB"))) {
            Fragment fragment = new CourseFragment();
            Bundle args = new Bundle();
            args.putString("ITEM_TYPE", "assessments");
            fragment.setArguments(args);
            return fragment;
        }
        if (tabTitles.get(position).equals(appLevel.getLocalizedString(StringRes.videos, "videos"))) {
            // The videos tab gets a StoreFragment with no ITEM_TYPE argument.
            return new StoreFragment();
        }
        if (tabTitles.get(position).equals(appLevel.getLocalizedString(StringRes.packages, "packages"))) {
            Fragment fragment = new CourseFragment();
            Bundle args = new Bundle();
            args.putString("ITEM_TYPE", "packages");
            fragment.setArguments(args);
            return fragment;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The cast is needed because tabTitles is a raw list.
        return (CharSequence) tabTitles.get(position);
    }

}
