/*
 * Builds the store screen's paged content inside a host HomeActivity. onAttach keeps the activity,
 * onCreateView inflates the pager and finds the tab strip and toolbar in the activity's own
 * layout, and onActivityCreated wires them together, so the three must run in that order. The last
 * step reads the androidOptions config to decide whether the blog is shown in the store and which
 * page to open first. It passes those flags to StorePagerAdapter and sets the toolbar's collapse
 * behaviour from the resulting page count. It also requests a notification or storage permission
 * when that permission is not yet granted.
 */
package com.galridex.reader.fragments;

import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import com.galridex.reader.R;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.adapters.StorePagerAdapter;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreHomeFragment extends Fragment {

    /**
     * Found in the host activity rather than in this fragment's layout, so it is null if that
     * activity's layout has no tabs view.
     */
    public TabLayout tabLayout;
    private UnScrollableViewPager viewPager;
    private HomeActivity activity;
    private Toolbar toolbar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // API 33 and above ask for POST_NOTIFICATIONS and older levels ask for
        // WRITE_EXTERNAL_STORAGE. Request code 1 reports its result to the host activity.
        String permission = Build.VERSION.SDK_INT>=33?Manifest.permission.POST_NOTIFICATIONS:Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] permissions = new String[]{permission};

        if (!AppUtils.hasPermissions(getActivity(), permissions)) {
            ActivityCompat.requestPermissions(getActivity(),
                    permissions,
                    1);
        }
        boolean isGateCourse;
        // Plain case-sensitive substring test: a package name containing "upsc" sets the flag,
        // while one containing "GATE" does not.
        if (getResources().getString(StringRes.packageName).contains("gate") || getResources().getString(StringRes.packageName).contains("upsc")) {
            isGateCourse = true;
        } else {
            isGateCourse = false;
        }
        boolean isBlogInStore = false;
        SessionUtility sessionUtility = SessionUtility.getInstance(activity);
        String landingScreen = null, storeTheme = null;

        try {
            // getJSONObject throws when "androidOptions" is absent; the flags then stay false and
            // landingScreen and storeTheme stay null.
            JSONObject androidOptions = sessionUtility.getConfigObject().getJSONObject("androidOptions");
            // Both conditions are needed: "blog" must be true and "blogLocation" must equal
            // "store" ignoring case, for example "Store".
            if (androidOptions.optBoolean("blog", false) && androidOptions.optString("blogLocation", "").equalsIgnoreCase("store"))
                isBlogInStore = true;
            landingScreen = androidOptions.optString("landingScreen", "");
            storeTheme = androidOptions.optString("storeTheme", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StorePagerAdapter pagerAdapter = new StorePagerAdapter(getChildFragmentManager(), this.activity, isGateCourse, isBlogInStore, storeTheme);
        viewPager.setAdapter(pagerAdapter);

        // ViewPager keeps one page on each side by default, which already covers one or two pages;
        // with more pages the limit is raised to the page count so every page stays alive.
        if (pagerAdapter.getCount() > 2) {
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        }

        // A single page pins the toolbar (collapse mode 1, pin); otherwise mode 0 lets it scroll
        // normally. Both branches reuse existing CollapsingToolbarLayout params or wrap the
        // current ones, and requestLayout makes the change take effect.
        if(pagerAdapter.getCount()==1){
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            CollapsingToolbarLayout.LayoutParams collapsingToolbarParams;
            if (params instanceof CollapsingToolbarLayout.LayoutParams) {
                collapsingToolbarParams = (CollapsingToolbarLayout.LayoutParams) params;
            } else {
                collapsingToolbarParams = new CollapsingToolbarLayout.LayoutParams(params);
            }
            collapsingToolbarParams.setCollapseMode(1);
            toolbar.setLayoutParams(collapsingToolbarParams);
            toolbar.requestLayout();
        }
        else {
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            CollapsingToolbarLayout.LayoutParams collapsingToolbarParams;
            if (params instanceof CollapsingToolbarLayout.LayoutParams) {
                collapsingToolbarParams = (CollapsingToolbarLayout.LayoutParams) params;
            } else {
                collapsingToolbarParams = new CollapsingToolbarLayout.LayoutParams(params);
            }
            collapsingToolbarParams.setCollapseMode(0);
            toolbar.setLayoutParams(collapsingToolbarParams);
            toolbar.requestLayout();
        }
        // Runs after the adapter is set, so the tabs are created from the adapter's pages and
        // titles.
        tabLayout.setupWithViewPager(viewPager);

        // Opens page index 1 only when landing is enabled, there is more than one page, the blog
        // is in the store and landingScreen is "blog" in any case.
        if (sessionUtility.isLandingEnabled() && pagerAdapter.getCount() > 1 && isBlogInStore && landingScreen.equalsIgnoreCase("blog")) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than HomeActivity.
        this.activity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.store_fragment_v2, container, false);
        this.viewPager = view.findViewById(IdRes.store_home_viewpager);
        // Depends on onAttach having already set activity.
        this.tabLayout = activity.findViewById(IdRes.tabs);
        this.toolbar = activity.findViewById(IdRes.toolbar);
        if (tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        return view;
    }

}
