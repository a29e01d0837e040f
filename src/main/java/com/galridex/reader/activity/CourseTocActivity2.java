package com.galridex.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.fragments.CourseTocFragment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseItemStore;

import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.ApiClient;
import api.ApiResponse;

/**
 * A course's table of contents: loads the course's contents from the server into CourseItemStore,
 * hosts CourseTocFragment (which lists them) with the intent's extras as its arguments, and hands the item screens' OPEN_COURSE_ITEM broadcasts (next / previous, completion) to it.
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
    /** Set when the contents arrived after state was saved; shown on the next resume. */
    private boolean pendingShowContents;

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
            new ContentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getStringExtra("COURSE_ID"));
        }
        AppUtils.registerReceiver(this, courseItemReceiver, new IntentFilter("OPEN_COURSE_ITEM"), false);
    }

    private void showContents() {
        CourseTocFragment fragment = new CourseTocFragment();
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Fetches the course's contents, keeps them for the course, then shows the contents fragment;
     * when they can't be had, the fragment keeps what was kept before (it tells the learner when
     * nothing was).
     */
    private class ContentsLoadTask extends AsyncTask<String, Void, List<CourseTocParent>> {
        private String courseId;

        @Override
        protected List<CourseTocParent> doInBackground(String... courseIds) {
            courseId = courseIds[0];
            try {
                ApiResponse response = ApiClient.get("courses/" + courseId + "/toc/get", new HashMap<String, String>());
                if (response.getStatusCode() == 200) {
                    return parseContents(new JSONObject(response.getBody()).getJSONArray("items"));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<CourseTocParent> contents) {
            if (isFinishing()) return;
            if (contents != null) CourseItemStore.forCourse(courseId).setItems(contents);
            if (getSupportFragmentManager().isStateSaved()) {
                pendingShowContents = true;
                return;
            }
            showContents();
        }
    }

    /** Each entry (a section or a lone item) with the entries of its "items" under it. */
    static List<CourseTocParent> parseContents(JSONArray entries) throws JSONException {
        Gson gson = new Gson();
        List<CourseTocParent> parents = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONArray inner = entry.optJSONArray("items");
            List<CourseTocItem> children = new ArrayList<>();
            for (int j = 0; inner != null && j < inner.length(); j++) {
                children.add(gson.fromJson(inner.getJSONObject(j).toString(), CourseTocItem.class));
            }
            parents.add(new CourseTocParent(gson.fromJson(entry.toString(), CourseTocItem.class), children));
        }
        return parents;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingShowContents) {
            pendingShowContents = false;
            showContents();
        }
        if (shouldRefresh || discussionUpdated) {
            shouldRefresh = false;
            discussionUpdated = false;
            new ContentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getStringExtra("COURSE_ID"));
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
