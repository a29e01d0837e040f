/*
 * Supplies a single-tab pager whose only page is an assessment fragment for the web URL given at
 * construction. The tab title list sets the page count, and only position 0 yields a fragment, so
 * a new tab needs both a title and a matching branch in getItem.
 */
package app.adapters;

import res.StringRes;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.AssessmentFragment;

import java.util.ArrayList;

import com.galridex.reader.R;

public class CoursePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> tabTitles;
    private String webUrl;

    public CoursePagerAdapter(FragmentManager fm, String webUrl) {
        super(fm);
        tabTitles = new ArrayList<>();
        this.webUrl = webUrl;
        tabTitles.add(ApplicationLevel.getInstance().getLocalizedString(StringRes.coursedescription, "coursedescription"));
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            Fragment f = new AssessmentFragment();
            Bundle args = new Bundle();
            // The fragment reads its item type and URL from these arguments, which Android keeps
            // when it recreates the fragment.
            args.putString("ITEM_TYPE", "assessments");
            args.putString("ITEM_WEB_URL", this.webUrl);
            f.setArguments(args);
            return f;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
}
