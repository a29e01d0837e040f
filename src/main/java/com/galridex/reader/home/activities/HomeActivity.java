package com.galridex.reader.home.activities;

import android.os.Bundle;

import com.galridex.reader.R;
import com.galridex.reader.activity.HomeScreenActivity;
import com.galridex.reader.utility.AppUtils;

import app.databinding.ActivityHomeScreenBinding;
import app.store.StoreFragment;

/**
 * The home screen that the other screens open: the drawer home of HomeScreenActivity, with the
 * members its tabs' fragments call.
 */
public class HomeActivity extends HomeScreenActivity {

    public ActivityHomeScreenBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens that open home name its tab by TabType; the drawer knows its tabs by title.
        String tab = getIntent().getStringExtra("GO_TO_TAB");
        if (tab != null) {
            getIntent().putExtra("GO_TO_TAB", drawerTitle(tab));
        }
        super.onCreate(savedInstanceState);
        binding = ActivityHomeScreenBinding.bind(getWindow().getDecorView());
    }

    private String drawerTitle(String tab) {
        switch (tab) {
            case "LIBRARY":
                return AppUtils.getDefaultLibraryTab(this);
            case "COMMUNITY":
                return "Public Forum";
            case "AFFILIATE":
                return "Affiliate Links";
            case "BOOKMARKS":
                return "My Bookmarks";
            case "REFERRERS":
                return "Refer & Earn";
            default:
                return tab;
        }
    }

    /**
     * The STORE tab that screens name by TabType (sign-in lands on it where config homeTab is
     * "store") is the store's home feed (StoreFragment, which casts its host to HomeActivity and
     * draws its own header); the drawer's "Store" and the other tabs are the drawer home's.
     */
    @Override
    public void navigateToTab(String title) {
        if (!"STORE".equals(title) || (currentTab.equals(title) && !forceReloadTab)) {
            super.navigateToTab(title);
            return;
        }
        currentTab = title;
        forceReloadTab = false;
        hideStoreLayout();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, StoreFragment.Companion.newInstance()).commit();
    }

    public boolean isSignUpFlow() {
        return AppUtils.isSignUpFlow(this);
    }

    public void openStoreTab() {
        navigateAndSelect("Store");
    }

    public void openCommunityTab() {
        navigateAndSelect("Public Forum");
    }
}
