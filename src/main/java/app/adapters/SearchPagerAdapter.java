/*
 * Builds the tabs and result fragments for a search screen from the search type, and for the
 * default type from session feature flags. initTabs fixes the localized tab titles once, and
 * getItem maps a title back to an item type by comparing it with the same localized strings, so
 * the two methods must stay in step. The query, assessment id and extras are held as state.
 * updateQuery changes them and calls notifyDataSetChanged, and because getItemPosition returns
 * POSITION_NONE, every page is rebuilt with the new arguments.
 */
package app.adapters;

import AppResources.StringRes;
import com.galridex.reader.R;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.AffiliateLinksFragment;
import com.galridex.reader.fragments.BookmarksFragment;
import com.galridex.reader.fragments.CourseFragment;
import com.galridex.reader.fragments.FeedFragment;
import com.galridex.reader.utility.SessionUtility;
import navigation.TabType;

import java.util.ArrayList;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {

    private final ApplicationLevel appLevel;
    private final Activity activity;
    private String query;
    private ArrayList tabs;
    private Bundle extras;
    private final String searchType;
    private String assessmentId;

    public SearchPagerAdapter(FragmentManager fm,Activity activity, String query, String searchType) {
        super(fm);
        this.activity = activity;
        this.query = query;
        this.searchType = searchType;
        this.appLevel = ApplicationLevel.getInstance();
        initTabs();
    }

    private void initTabs() {
        // A courses app shows only the courses tab; otherwise each enabled store type adds a tab
        // in the order ebooks, assessments, videos, packages.
        SessionUtility sessionUtility = SessionUtility.getInstance(activity);
        tabs = new ArrayList();
        if(searchType.equalsIgnoreCase(TabType.COMMUNITY.name())){
            tabs.add(appLevel.getLocalizedString(R.string.publicforum,"publicforum"));
        }else if(searchType.equalsIgnoreCase(TabType.AFFILIATE.name())){
            tabs.add(appLevel.getLocalizedString(StringRes.affiliatelinks,"affiliatelinks"));
        }else if(searchType.equalsIgnoreCase(TabType.BOOKMARKS.name())){
            tabs.add(appLevel.getLocalizedString(StringRes.bookmarks,"bookmarks"));
        }else{
            if(sessionUtility.isCoursesApp()) {
                tabs.add(appLevel.getLocalizedString(StringRes.courses,"courses"));
            }else{
                if(sessionUtility.isFeatureEnabled("storeEbooks")) {
                    tabs.add(appLevel.getLocalizedString(StringRes.ebooks,"ebooks"));
                }
                if(sessionUtility.isFeatureEnabled("storeAssessments")){
                 tabs.add(appLevel.getLocalizedString(StringRes.STORE_ASSESSMENTS_TAB,"STORE_ASSESSMENTS_TAB"));
                }
                if(sessionUtility.isFeatureEnabled("storeVideos")) {
                    tabs.add(appLevel.getLocalizedString(StringRes.videos,"videos"));
                }
                if(sessionUtility.isFeatureEnabled("storePackages")) {
                    tabs.add(appLevel.getLocalizedString(StringRes.packages,"packages"));
                }

            }
        }

       }

    /**
     * Read by the bookmarks page in getItem, so it must be set before pages are built or be
     * followed by updateQuery.
     */
    public void setAssessmentId(String assessmentId) {
        this.assessmentId = assessmentId;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // The community branch uses the bundle from setExtras instead, so setExtras must be given
        // a non-null bundle first, or the putBoolean below fails.
        Bundle bundle = new Bundle();

        if(searchType.equalsIgnoreCase(TabType.COMMUNITY.name())){
             fragment = new FeedFragment();
             bundle = this.extras;
        }else if(searchType.equalsIgnoreCase(TabType.AFFILIATE.name())){
            fragment = new AffiliateLinksFragment();
            bundle.putBoolean("IS_LINK", true);
            fragment.setArguments(bundle);
        }else if(searchType.equalsIgnoreCase(TabType.BOOKMARKS.name())){
            fragment = new BookmarksFragment();
            bundle.putString("ASSESSMENT_id", assessmentId);
            fragment.setArguments(bundle);
        }else{
            // CourseFragment serves every default tab, and only ITEM_TYPE differs; with just
            // storeVideos enabled, tab 0 is the localized videos title and gets ITEM_TYPE
            // "videos".
            fragment = new CourseFragment();
            if (tabs.get(position).equals(appLevel.getLocalizedString(StringRes.courses,"courses"))) {
                fragment = new CourseFragment();
                bundle.putString("ITEM_TYPE", "courses");
            } else if (tabs.get(position).equals(appLevel.getLocalizedString(StringRes.ebooks,"ebooks"))) {
                bundle.putString("ITEM_TYPE", "eBooks");
            } else if (tabs.get(position).equals(appLevel.getLocalizedString(StringRes.STORE_ASSESSMENTS_TAB,"STORE_ASSESSMENTS_TAB"))) {
                bundle.putString("ITEM_TYPE", "assessments");
            } else if (tabs.get(position).equals(appLevel.getLocalizedString(StringRes.videos,"videos"))) {
                bundle.putString("ITEM_TYPE", "videos");
            }else if (tabs.get(position).equals(appLevel.getLocalizedString(StringRes.packages,"packages"))) {
                bundle.putString("ITEM_TYPE", "packages");
            }
        }
        // These are added to every page's arguments after the branch, including the community
        // extras bundle, which is modified in place.
        bundle.putBoolean("IS_SEARCH", true);
        bundle.putString("SEARCH_QUERY", query);
        // The same bundle object becomes the final arguments, even where a branch already set it.
        fragment.setArguments(bundle);
        return fragment;
    }

    // Forces every page to be recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) tabs.get(position);
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Both values reach the pages only when notifyDataSetChanged rebuilds them.
     */
    public void updateQuery(String query,String assessmentId) {
        this.query = query;
        this.assessmentId = assessmentId;
        notifyDataSetChanged(); // Refresh Fragment
    }
}
