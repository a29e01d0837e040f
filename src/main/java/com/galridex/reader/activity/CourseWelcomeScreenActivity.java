/*
 * Shows a swipeable set of welcome banner pages with a row of page-indicator dots, and a Get
 * Started button that moves on to organisation selection or login. onCreate reads the
 * is_galridex_app flag and builds the pager adapter. It creates the dots only when the
 * has_welcome_screen_images string is true; otherwise the adapter reports a single page. The
 * adapter makes one WelcomeImageFragment per position and passes the position as the "pos"
 * argument, from which the fragment picks its banner. setupDots and its page listener share
 * dotViews, pageCount and dotsContainer, so setupDots has to run after the adapter is set on the
 * pager.
 */
package com.galridex.reader.activity;

import AppResources.BoolRes;
import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.segment.analytics.Analytics;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

/**
 * Welcome pager that shows configured banner images with page dots, then leads to org switching or
 * login depending on the is_galridex_app flag.
 */
public class CourseWelcomeScreenActivity extends AppCompatActivity {

    private ViewPager         pager;
    private WelcomePagerAdapter pagerAdapter;
    /**
     * Holds one dot per pager position, so index i is the dot for page i; it stays null when
     * setupDots is not called.
     */
    private ImageView[]       dotViews;
    private int               pageCount;
    private LinearLayout      dotsContainer;
    /**
     * Stays false until onCreate reads the boolean resource, which happens before any click or
     * page change can read it.
     */
    boolean                   isGalridexApp = false;

    private boolean hasWelcomeScreenImages() {
        // The comparison ignores case, so "TRUE" or "True" turn the images on and any other text,
        // including an empty string, turns them off; getCount and onCreate both depend on this
        // answer.
        return getResources().getString(StringRes.has_welcome_screen_images).equalsIgnoreCase("true");
    }

    /**
     * Both branches finish this activity, so Back from the next screen does not return to the
     * welcome pages. The organisation is asked for only while none is chosen.
     */
    private void onGetStartedClicked(View view) {
        // An empty org domain name means no organisation has been picked yet, so only then is the
        // org picker shown instead of login.
        if(isGalridexApp && SessionUtility.getInstance(this).getOrgDomainName().isEmpty()) {
            startActivity(new Intent(CourseWelcomeScreenActivity.this, SwitchOrgActivity.class));
            finish();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            // Passes the result of AppUtils.isSignUpFlow to the login screen as the IS_SIGN_UP
            // extra.
            intent.putExtra("IS_SIGN_UP", AppUtils.isSignUpFlow(this));
            startActivity(intent);
            finish();
        }
    }

    private void setupDots() {

        // The count is kept in a field because the page listener below needs it to spot the last
        // page.
        pageCount = pagerAdapter.getCount();

        //set dots
        dotViews = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {
            dotViews[i] = new ImageView(CourseWelcomeScreenActivity.this);
            dotViews[i].setImageDrawable(getResources().getDrawable(DrawableRes.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, so each dot gets 4 px of space on its left and
            // right whatever the screen density.
            params.setMargins(4, 0, 4, 0);

            dotsContainer.addView(dotViews[i], params);
        }

        // ViewPager does not call onPageSelected for the page it opens on, so the first dot is
        // highlighted here by hand.
        dotViews[0].setImageDrawable(getResources().getDrawable(DrawableRes.selecteditem_dot));

        //listener to listen for changes in active page
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

                // The Galridex app always shows the dots. Other builds hide them on the last page,
                // for example page 3 when pageCount is 4.
                if(isGalridexApp) {
                    dotsContainer.setVisibility(View.VISIBLE);
                } else {
                    if (i == pageCount - 1) {
                        dotsContainer.setVisibility(View.GONE);
                    } else {
                        dotsContainer.setVisibility(View.VISIBLE);
                    }
                }

                // Every dot is reset before the selected one is highlighted, because the
                // previously selected page is not known here.
                for (int j = 0; j < pageCount; j++) {
                    dotViews[j].setImageDrawable(getResources().getDrawable(DrawableRes.nonselecteditem_dot));
                }
                dotViews[i].setImageDrawable(getResources().getDrawable(DrawableRes.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays. The check runs
        // only once at creation, so a sync that starts later does not set it.
        if (ApplicationLevel.getInstance().isSyncInProgress()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(LayoutRes.activity_course_welcome_screen);
        // Edge-to-edge handling is applied to the root ll_main layout, so its children are laid
        // out behind the system bars.
        EdgeToEdgeKt.enableEdgeToEdge(this, (LinearLayout) findViewById(IdRes.ll_main), false);

        // This must be read before setupDots attaches the page listener, because the listener's
        // show-or-hide choice depends on it.
        isGalridexApp = getResources().getBoolean(BoolRes.is_galridex_app);

        pager           = findViewById(IdRes.welcome_screen_pager);
        dotsContainer   = findViewById(IdRes.view_pager_count_dots);
        // behavior 1: only the current fragment is resumed
        pagerAdapter    = new WelcomePagerAdapter(getSupportFragmentManager(), 1);
        pager.setAdapter(pagerAdapter);

        // With images off, no dots are created and the adapter reports exactly one page, so the
        // listener never gets attached.
        if (hasWelcomeScreenImages()) {
            setupDots();
        }

        Button getStartedButton = findViewById(IdRes.get_started);
        getStartedButton.setOnClickListener((view) -> onGetStartedClicked(view));
        getStartedButton.setVisibility(View.VISIBLE);

        String segmentSnippet = SessionUtility.getInstance(this).getStringWithDefault("segmentSnippet", "");
        // The stored value is used as the Segment write key. Analytics is enabled and built only
        // when it is non-empty and the application has not built it already (a second client with
        // the same key throws).
        if (!segmentSnippet.isEmpty() && !ApplicationLevel.getInstance().isAnalyticsEnabled()) {
            // The flag is set before the client is built, so any later instance of this screen
            // skips this block.
            ApplicationLevel.getInstance().setAnalyticsEnabled(true);
            Analytics analytics = new Analytics.Builder(this, segmentSnippet)
                    .trackApplicationLifecycleEvents()
                    .recordScreenViews()
                    .build();
            Analytics.setSingletonInstance(analytics);
        }
    }

    /**
     * Supplies the pages: its count comes from string resources and each page is a fresh
     * WelcomeImageFragment told its index.
     */
    private class WelcomePagerAdapter extends FragmentPagerAdapter {
        private final int screenCount;
        private final int cachedCount;

        private WelcomePagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);

            // The count resource is parsed as a decimal integer; any other text throws
            // NumberFormatException when the adapter is built in onCreate.
            screenCount = Integer.parseInt(getResources().getString(StringRes.welcome_screen_count));
            cachedCount = screenCount;
        }

        @Override
        public int getCount() {
            // With images off the pager holds one page, which is index 0 and shows banner_1.
            int count = 1;
            if (hasWelcomeScreenImages()) {
                count = cachedCount;
            }
            return count;
        }

        @Override
        public Fragment getItem(int index) {
            // The pager calls getItem when it first creates the fragment for a position, and each
            // such call makes the dots visible again.
            dotsContainer.setVisibility(View.VISIBLE);
            Fragment fragobj = new WelcomeImageFragment();
            Bundle args = new Bundle();
            args.putInt("pos", index);
            fragobj.setArguments(args);

            return fragobj;
        }
    }


    /**
     * Kept public and static with an empty constructor so the framework can re-create it from
     * saved state; its only input is the "pos" argument.
     */
    public static class WelcomeImageFragment extends Fragment {
        private ImageView imageView;
        public WelcomeImageFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(LayoutRes.welcome_screen_image_view, container, false);
            imageView = view.findViewById(IdRes.welcome_image);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // onActivityCreated runs after onCreateView, so imageView is already set when the
            // position is read here.
            int index = this.getArguments().getInt("pos");

            // Positions 0 to 5 map to banner_1 to banner_6, so a welcome_screen_count of 4 shows
            // banners 1 to 4. Any other position leaves the image the layout gives it.
            switch (index) {
                case 0:
                    imageView.setImageResource(DrawableRes.banner_1);
                    break;

                case 1:
                    imageView.setImageResource(DrawableRes.banner_2);
                    break;

                case 2:
                    imageView.setImageResource(DrawableRes.banner_3);
                    break;

                case 3:
                    imageView.setImageResource(DrawableRes.banner_4);
                    break;

                case 4:
                    imageView.setImageResource(DrawableRes.banner_5);
                    break;
                case 5:
                    imageView.setImageResource(DrawableRes.banner_6);
                    break;

            }

        }
    }
}
