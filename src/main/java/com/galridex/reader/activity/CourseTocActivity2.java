package com.galridex.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.fragments.CourseTocFragment;
import com.galridex.reader.utility.AppUtils;

import com.galridex.reader.entities.CourseTocItem;

/**
 * A course's table of contents: hosts CourseTocFragment with the intent's extras as its arguments,
 * and hands the item screens' OPEN_COURSE_ITEM broadcasts (next / previous, completion) to it.
 */
public class CourseTocActivity2 extends AppCompatActivity {

    /** Set by the item screens when the contents must be loaded again on return. */
    public static boolean shouldRefresh;
    /** Set when a discussion of an item changed, which the contents show. */
    public static boolean discussionUpdated;

    /** What the contents fragment does for the item screens. */
    public interface TocListener {
        void onNavigate(String itemId, String direction, boolean isStayOnActivity);

        void markItemCompleted(String itemId);

        void trackItemCompletion(String itemId);

        void trackCourseCompletion();
    }

    private TocListener tocListener;

    private final BroadcastReceiver courseItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (tocListener == null) return;
            String itemId = intent.getStringExtra("CURRENT_ITEM_ID");
            String action = intent.getStringExtra("ACTION");
            boolean enableNext = intent.getBooleanExtra("ENABLE_NEXT_ITEM", false);
            if (enableNext && "next".equals(action)) {
                tocListener.markItemCompleted(itemId);
                tocListener.trackItemCompletion(itemId);
            }
            tocListener.onNavigate(itemId, action == null ? "" : action, enableNext);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_toc2);
        setTitle(getIntent().getStringExtra("TITLE"));
        if (savedInstanceState == null) {
            showContents();
        }
        AppUtils.registerReceiver(this, courseItemReceiver, new IntentFilter("OPEN_COURSE_ITEM"), false);
    }

    private void showContents() {
        CourseTocFragment fragment = new CourseTocFragment();
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldRefresh || discussionUpdated) {
            shouldRefresh = false;
            discussionUpdated = false;
            showContents();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(courseItemReceiver);
        super.onDestroy();
    }

    public void setTocListener(TocListener listener) {
        tocListener = listener;
    }

    public void setFloatingButtonVisible(boolean visible) {
        findViewById(R.id.toc_floating_button).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A sample course keeps its locked items closed. */
    public boolean isCourseLocked() {
        return getIntent().getBooleanExtra("IS_SAMPLE", false);
    }

    public void openLockedItem(CourseTocItem item) {
        Toast.makeText(this, ApplicationLevel.getInstance().getLocalizedString(R.string.locked_item_msg, "locked_item_msg"),
                Toast.LENGTH_LONG).show();
    }
}
