/*
 * Hosts the user's profile screen: a toolbar with a localized title and a content frame showing
 * either EditProfileFragment or CreditsFragment, chosen by the IS_ZOOM extra. The options menu
 * inflated from profile_menu gets localized titles. Its items open SettingsActivity or
 * PurchaseHistoryActivity, whose LIST extra names the history list to show. applicationLevel is
 * assigned in onCreate and read again when the menu is built.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.CreditsFragment;
import com.galridex.reader.fragments.EditProfileFragment;
import com.galridex.reader.utility.EdgeToEdgeKt;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Public field assigned in onCreate to the frame that holds the profile fragment.
     */
    public FrameLayout contentFrame;
    /**
     * Read by onCreateOptionsMenu for localized titles, so it depends on onCreate having assigned
     * it first.
     */
    ApplicationLevel applicationLevel;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationLevel = ApplicationLevel.getInstance();

        // Blocks screenshots while a sync is running at creation time; the flag is not cleared
        // later.
        if (applicationLevel.isSyncInProgress()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(LayoutRes.activity_profile);
        EdgeToEdgeKt.enableEdgeToEdge(this, findViewById(IdRes.ll_main), false);
        toolbar = (Toolbar) this.findViewById(IdRes.toolbar);
        this.setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.myprofile, "myprofile"));
        }

        Intent intent = getIntent();

        boolean isZoom;
        // A missing extra and an extra set to false both give false, so only an explicit true
        // opens the edit form.
        if (intent.hasExtra("IS_ZOOM")){
            isZoom = intent.getBooleanExtra("IS_ZOOM",false);
        }else{
            isZoom=false;
        }
        contentFrame = findViewById(IdRes.content_frame);
        Fragment fragment;
        FragmentTransaction fragmentTransaction;
        // The edit form runs without the toolbar, which is hidden once its fragment is added.
        if (isZoom) {
            fragment = new EditProfileFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content_frame, fragment);
            fragmentTransaction.commit();
            toolbar.setVisibility(View.GONE);
        } else {
            fragment = new CreditsFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The tag lets other code find the credits fragment with
            // findFragmentByTag("Profile_Fragment"); the edit fragment is added without a tag.
            fragmentTransaction.add(R.id.content_frame, fragment, "Profile_Fragment");
            fragmentTransaction.commit();
        }
    }

    /** The account's pages: purchases, purchased items, transactions and settings. */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        // Each title is replaced with a localized string after inflation, so the titles in the
        // menu resource act only as defaults.
        menu.findItem(R.id.profile_purchases).setTitle(applicationLevel.getLocalizedString(R.string.my_purchases, "my_purchases"));
        menu.findItem(R.id.profile_purchased_items).setTitle(applicationLevel.getLocalizedString(R.string.purchased_items, "purchased_items"));
        menu.findItem(R.id.profile_transactions).setTitle(applicationLevel.getLocalizedString(R.string.all_transactions, "all_transactions"));
        menu.findItem(R.id.profile_settings).setTitle(applicationLevel.getLocalizedString(R.string.settings, "settings"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Settings is handled before the history mapping because it opens a different activity
        // with no extra.
        if (item.getItemId() == R.id.profile_settings) {
            startActivity(new Intent(this, com.galridex.reader.feature_setting.ui.SettingsActivity.class));
            return true;
        }
        // Maps each history menu id to the list name PurchaseHistoryActivity expects. For example,
        // profile_transactions gives TRANSACTIONS, and any other id gives null and falls through
        // to the superclass.
        String list = item.getItemId() == R.id.profile_purchases ? PurchaseHistoryActivity.PURCHASES
                : item.getItemId() == R.id.profile_purchased_items ? PurchaseHistoryActivity.ITEMS
                : item.getItemId() == R.id.profile_transactions ? PurchaseHistoryActivity.TRANSACTIONS : null;
        if (list != null) {
            startActivity(new Intent(this, PurchaseHistoryActivity.class).putExtra(PurchaseHistoryActivity.LIST, list));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
