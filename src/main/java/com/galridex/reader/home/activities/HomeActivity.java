package com.galridex.reader.home.activities;

import android.os.Bundle;

import com.galridex.reader.activity.HomeScreenActivity;
import com.galridex.reader.utility.AppUtils;

import app.databinding.ActivityHomeScreenBinding;

/**
 * The home screen that the other screens open: the drawer home of HomeScreenActivity, with the
 * members its tabs' fragments call.
 */
public class HomeActivity extends HomeScreenActivity {

    public ActivityHomeScreenBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHomeScreenBinding.bind(getWindow().getDecorView());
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
