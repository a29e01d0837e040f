/*
 * Opens the discussion feed for one course item by placing a FeedFragment in discussion_frame. The
 * Intent extras ITEM_TITLE, ITEM_ID, COURSE_ID and IS_SAMPLE set the toolbar title and the
 * fragment arguments; other arguments are fixed. The toolbar's up button goes back with a reverse
 * slide.
 */
package com.galridex.reader.activity;

import AppResources.AnimRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.FeedFragment;
import com.galridex.reader.utility.EdgeToEdgeKt;

public class CourseItemDiscussionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE depends on the same isNotificationsEnabled() check as in
        // CourseFileDownloaderActivity.
        if (ApplicationLevel.getInstance().isNotificationsEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(LayoutRes.activity_course_item_discussion);
        EdgeToEdgeKt.enableEdgeToEdge(this, (LinearLayout) findViewById(IdRes.ll_main), false);
        Toolbar mToolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(mToolbar);

        Intent in = getIntent();  // gets the previously created intent

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(in.getStringExtra("ITEM_TITLE"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        // The feed is fixed to type "All" from the course tab, with an empty circle id and
        // discussion type and IS_DOWNLOADED false; only the item, course and sample flag come from
        // the Intent.
        Fragment fragment = new FeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FEED_TYPE", "All");
        bundle.putBoolean("FROM_COURSE_TAB", true);
        bundle.putBoolean("IS_SAMPLE", in.getBooleanExtra("IS_SAMPLE",false));
        bundle.putString("CIRCLE_ID", "");
        bundle.putString("ITEM_ID", in.getStringExtra("ITEM_ID"));
        bundle.putString("COURSE_ID", in.getStringExtra("COURSE_ID"));
        bundle.putString("DISCUSSION_TYPE", "");
        bundle.putBoolean("IS_DOWNLOADED", false);
        fragment.setArguments(bundle);

        // replace, not add, so a recreated activity does not stack a second FeedFragment into the
        // frame from this call.
        fragmentTransaction.replace(IdRes.discussion_frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The reverse slide animations undo the slide_in/slide_out used when
            // CourseFileDownloaderActivity opens this screen.
            onBackPressed();
            overridePendingTransition(AnimRes.reverse_slide_in, AnimRes.reverse_slide_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
