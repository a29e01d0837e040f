/*
 * Shows an affiliate dashboard with three fixed tabs: sales statistics, links and codes. onCreate
 * builds the localized titles first, then setupViewPager attaches AffiliateTabsAdapter and
 * replaces each tab with an inflated custom_tab label. The adapter makes a stats fragment for page
 * 0 and two AffiliateLinksFragment instances for pages 1 and 2. Those two differ only in their
 * IS_LINK argument.
 */
package com.galridex.reader.home.activities;

import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import com.galridex.reader.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.AffiliateLinksFragment;
import com.galridex.reader.fragments.AffiliateStatsFragment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;

import java.util.Objects;

public class AffiliateActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Indexed by page position in both getPageTitle and the tab loop, so it must hold at least
     * three entries before setupViewPager runs.
     */
    private String[] tabTitles;

    static String[] getTabTitles(final AffiliateActivity affiliateActivity) {
        return affiliateActivity.tabTitles;
    }

    private void setupViewPager() {
        // Does nothing once the activity is finishing, so no fragments are attached to a closing
        // activity.
        if (isFinishing()) {
            return;
        }
        AffiliateTabsAdapter adapter = new AffiliateTabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Three keeps every other page alive, so swiping between the tabs never rebuilds a
        // fragment.
        viewPager.setOffscreenPageLimit(3);
        // Creates one tab per adapter page; the loop then gives each tab a custom label view.
        tabLayout.setupWithViewPager(viewPager);

        for (byte currentTab = 0; currentTab < tabLayout.getTabCount(); ++currentTab) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            final TextView tab = (TextView) mInflater.inflate(LayoutRes.custom_tab, null);
            tab.setText(tabTitles[currentTab]);
            // requireNonNull fails fast if the tab count and getTabAt ever disagree.
            Objects.requireNonNull(tabLayout.getTabAt(currentTab)).setCustomView(tab);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_affiliate);
        RelativeLayout rlMain = findViewById(IdRes.rl_main);
        EdgeToEdgeKt.enableEdgeToEdge(this,rlMain,false);
        viewPager = findViewById(IdRes.blogs_view_pager);
        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
        tabLayout = findViewById(IdRes.tabs);
        tabTitles = new String[]{
                applicationLevel.getLocalizedString(StringRes.sales, "sales"),
                applicationLevel.getLocalizedString(StringRes.links, "links"),
                applicationLevel.getLocalizedString(StringRes.codes, "codes")
        };
        AppUtils.setToolbarTitleWithIcon(this, ApplicationLevel.getInstance().getLocalizedString(StringRes.affiliate_dashboard, "affiliate_dashboard"), DrawableRes.ic_affiliate_big_new);
        setupViewPager();
    }

    class AffiliateTabsAdapter extends FragmentPagerAdapter {

        public AffiliateTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0:
                    Fragment itemFragment = new AffiliateStatsFragment();
                    final Bundle itemBundle = new Bundle();
                    // The stats page is opened with a fixed "7days" period.
                    itemBundle.putString("DAYS", "7days");
                    itemFragment.setArguments(itemBundle);
                    return itemFragment;

                case 1:
                    Fragment linkFragment = new AffiliateLinksFragment();
                    final Bundle linkBundle = new Bundle();
                    // true makes this the links tab; the codes tab below gets false.
                    linkBundle.putBoolean("IS_LINK", true);
                    linkFragment.setArguments(linkBundle);
                    return linkFragment;

                default:
                    Fragment couponFragment = new AffiliateLinksFragment();
                    final Bundle couponbundle = new Bundle();
                    couponbundle.putBoolean("IS_LINK", false);
                    couponFragment.setArguments(couponbundle);
                    return couponFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabTitles[position];
        }

    }
}
