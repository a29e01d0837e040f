/*
 * Shows the user's archived courses in a grid and lets them unarchive a course or fetch a
 * certificate. onCreate binds the views, reads the saved course id list from the session and
 * starts FetchCoursesTask. That task posts to the circle-data endpoint and fills courseList in the
 * background. Back on the UI thread, it either hands the list to the adapter or shows an empty,
 * offline or error state. The adapter calls back through CourseActionListener; an unarchive runs
 * UnarchiveCourseTask, which on success removes the row from the shared courseList and pushes the
 * list to the adapter again.
 */
package com.galridex.reader.activity;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.IntegerRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ApiResponse;

import app.adapters.MyCourseListAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.ReaderFragment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseDetailTask;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveCoursesActivity extends AppCompatActivity implements MyCourseListAdapter.CourseActionListener {

    /**
     * Shared by the fetch task, which refills it, the unarchive task, which removes from it, and
     * the adapter, which receives this same list instance through its constructor and through
     * setCourses.
     */
    private final ArrayList courseList = new ArrayList<>();

    /**
     * Holds the latest fetch so that loadCourses can cancel it before starting another.
     */
    public FetchCoursesTask task;
    public String type = "courses";
    private ProgressBar progressBar;
    private ApplicationLevel appLevel;
    private RecyclerView courseRecycler;
    private SessionUtility session;
    private ImageView emptyIcon;
    private TextView noDataText;
    /**
     * Ids read from the session in onCreate and passed to AppUtils.parseCourseEntity for each
     * course; stays an empty list when the session holds none.
     */
    private List courseIds = new ArrayList<>();
    private MyCourseListAdapter adapter;
    private CourseDetailTask courseDetatilask;
    private UnarchiveCourseTask unarchiveTask;

    /**
     * Cancels any earlier fetch before starting a new one; execute runs the task on AsyncTask's
     * default serial executor.
     */
    private void loadCourses() {
        if (task != null) task.cancel(true);
        task = new FetchCoursesTask();
        task.execute(new String[]{""});
    }

    @Override
    public void onCourseOpen(BookEntity course) {
    }

    @Override
    public void onCourseDetails(BookEntity course) {
    }

    @Override
    public void onCertificateDownload(String certificateId, int position) {
        // Cancels a previous detail request before starting one for this certificate; it runs on
        // the thread pool, so it does not queue behind the serial executor that loadCourses uses.
        if (courseDetatilask != null) courseDetatilask.cancel(true);
        courseDetatilask = new CourseDetailTask(this, certificateId);
        courseDetatilask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onCourseArchive(String courseId, int position) {
    }

    @Override
    public void onCourseUnarchive(String courseId, int position) {
        // A new unarchive runs alongside any pending one, so each result is still applied.
        unarchiveTask = new UnarchiveCourseTask(position, courseId);
        unarchiveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public class FetchCoursesTask extends AsyncTask {

        /**
         * Set from the active-users count call only when the archive comes back empty; stays 0
         * otherwise, or if that call fails.
         */
        int activeUserCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides any empty-state view left from an earlier result before the spinner shows.
            noDataText.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchCourses((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showCourseResult((String) result);
        }

        /**
         * Returns one of the strings showCourseResult switches on: no_internet when offline; false
         * on a network exception or a non-200 status; the auth-mismatch text when the body equals
         * it, checked before the status; true when parsing leaves courseList non-empty; and
         * no_data otherwise. Runs on the background thread, so courseList is filled off the UI
         * thread.
         */
        protected String fetchCourses(String... params) {
            String str = "false";
            if (AppUtils.isNetworkAvailable(ArchiveCoursesActivity.this)) {
                ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> apiParams = new HashMap<>();
                apiParams.put("type", "courses");
                apiParams.put("queryData", new JSONObject().toString());
                apiParams.put("categoryLevel", "1");
                apiParams.put("isVerticalFilters", "false");
                // Sends limit 500 and skip 0 in a single request; no later request asks for
                // further rows.
                apiParams.put("limit", "500");
                apiParams.put("skip", "0");
                apiParams.put("apiVersion", "5");
                apiParams.put("archived", "true");
                try {
                    apiResponse = ApiClient.post("v1/users/circleData/get", apiParams, true);
                } catch (IllegalStateException | IOException e2) {
                    e2.printStackTrace();
                    return str;
                }
                if (apiResponse.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                }
                if (apiResponse.getStatusCode() == 200) {
                    parseCourses(apiResponse.getBody());
                    if (courseList.size() > 0) {
                        return "true";
                    }
                    // Reuses the now empty map for the count request, whose outcome never changes
                    // the no_data result, because a failure is only logged.
                    apiParams.clear();
                    try {
                        apiResponse = ApiClient.post(
                                "organizations/" + appLevel.getOrganisationId() + "/activeUsers/count",
                                apiParams, true);
                        if (apiResponse.getStatusCode() == 200) {
                            activeUserCount = new JSONObject(apiResponse.getBody()).getInt("count");
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    return "no_data";
                }
                return str;
            }
            return "no_internet";
        }

        /**
         * Reads data.data from the response, clears the list, then appends one parsed entity per
         * element. A JSON error is only logged, so courseList keeps whatever it held at that
         * point: its earlier contents if the outer objects were missing, or a partial list if an
         * element failed.
         */
        private void parseCourses(String response) {
            try {
                JSONArray ja = new JSONObject(response).getJSONObject("data").getJSONArray("data");
                courseList.clear();
                for (int i = 0; i < ja.length(); i++) {
                    courseList.add(AppUtils.parseCourseEntity(session, ja.getJSONObject(i), courseIds));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the UI thread. Any string outside the four cases, which here means false, only
         * shows a toast and leaves the current views as they are.
         */
        protected void showCourseResult(String result) {
            progressBar.setVisibility(View.GONE);
            switch (result) {
                case "Auth token do not match":
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(ArchiveCoursesActivity.this);
                    // Closes the screen after AppUtils has handled the token mismatch.
                    finish();
                    return;
                case "true":
                    adapter.setCourses(courseList);
                    return;
                case "no_internet":
                    // Offline: the grid is hidden and replaced by the no-connection icon and
                    // message.
                    courseRecycler.setVisibility(View.GONE);
                    emptyIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_no_connection_large));
                    noDataText.setText(appLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"));
                    emptyIcon.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.VISIBLE);
                    return;
                case "no_data":
                    courseRecycler.setVisibility(View.GONE);
                    emptyIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_no_data_large));
                    noDataText.setText(appLevel.getLocalizedString(StringRes.donthavearchivedcourse, "donthavearchivedcourse"));
                    emptyIcon.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.VISIBLE);
                    return;
                default:
                    Toast.makeText(ArchiveCoursesActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    return;
            }
        }
    }

    /**
     * Unarchives one course. The row at position is captured when the task is created and is
     * removed from courseList by reference when the result arrives.
     */
    public class UnarchiveCourseTask extends AsyncTask {

        int position;
        String courseId;
        Object course;

        public UnarchiveCourseTask(int position, String courseId) {
            this.position = position;
            this.courseId = courseId;
            // Precondition: position must index courseList when the task is built, or get throws.
            // Example: unarchiving row 0 (A) and then row 1 (B) captures A and B; after A is
            // removed, B sits at index 0, yet B's task still removes B because it holds the
            // object, not the index.
            this.course = courseList.get(position);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return unarchive((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showUnarchiveResult((String) result);
        }

        /**
         * Sends a PUT to courses/{courseId}/unarchive with an empty parameter map. It maps the
         * outcome to no_internet, false (exception or non-200), the auth-mismatch text, or true,
         * and the body mismatch check comes first.
         */
        protected String unarchive(Void... params) {
            if (AppUtils.isNetworkAvailable(ArchiveCoursesActivity.this)) {
                ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                HashMap<String, String> apiParams = new HashMap<>();
                try {
                    apiResponse = ApiClient.put("courses/" + this.courseId + "/unarchive", apiParams);
                } catch (IllegalStateException | IOException e2) {
                    e2.printStackTrace();
                    return "false";
                }
                if (apiResponse.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                } else if (apiResponse.getStatusCode() == 200) {
                    return "true";
                } else {
                    return "false";
                }
            }
            return "no_internet";
        }

        protected void showUnarchiveResult(String result) {
            progressBar.setVisibility(View.GONE);
            switch (result) {
                case "Auth token do not match":
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(ArchiveCoursesActivity.this);
                    finish();
                    return;
                case "true":
                    // On success, raises ReaderFragment's static needsReloadOnResume flag and
                    // records the unarchive in the session for the current user before the row
                    // leaves the list.
                    ReaderFragment.needsReloadOnResume = true;
                    session.updateUnarchivedCourse(appLevel.getUserId(), this.courseId);
                    // course is an Object, so this removes by reference, not by index.
                    courseList.remove(this.course);
                    adapter.setCourses(courseList);
                    // Removing the last row switches to the empty state, using the no_data_message
                    // text rather than the archive-specific text that the fetch uses.
                    if (courseList.size() == 0) {
                        courseRecycler.setVisibility(View.GONE);
                        emptyIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_no_data_large));
                        noDataText.setText(appLevel.getLocalizedString(StringRes.no_data_message, "no_data_message"));
                        emptyIcon.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    showToast(appLevel.getLocalizedString(StringRes.unarchive_course_success_msg, "unarchive_course_success_msg"));
                    return;
                case "no_internet":
                    // Failures only show a toast; the row stays in the list.
                    showToast(appLevel.getLocalizedString(StringRes.nointernet, "nointernet"));
                    return;
                case "false":
                    showToast(appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"));
                    return;
                default:
                    return;
            }
        }

        private void showToast(String msg) {
            Toast.makeText(ArchiveCoursesActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // appLevel must be set first, since the flag check and the later localized strings read
        // it.
        appLevel = ApplicationLevel.getInstance();
        if (appLevel.isSyncInProgress()) {
            // While a sync is in progress, the
            // window cannot be captured in screenshots or shown on insecure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The layout must be set before enableEdgeToEdge and the findViewById lookups below.
        setContentView(LayoutRes.activity_my_package_courses);

        EdgeToEdgeKt.enableEdgeToEdge(this,
                (RelativeLayout) findViewById(IdRes.rl_main), false);

        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(appLevel.getLocalizedString(R.string.archived, "archived"));
        }
        session = SessionUtility.getInstance(this);

        emptyIcon = (ImageView) findViewById(IdRes.empty_list_icon);
        noDataText = (TextView) findViewById(IdRes.no_data_text);
        courseRecycler = (RecyclerView) findViewById(IdRes.course_items_list);
        progressBar = (ProgressBar) findViewById(IdRes.course_progress_bar);
        // The column count comes from an integer resource, so it can differ by device
        // configuration.
        GridLayoutManager layoutManager = new GridLayoutManager(this,
                getResources().getInteger(IntegerRes.store_courses_columns_count_list));
        courseRecycler.setLayoutManager(layoutManager);

        // Splits on commas with any surrounding whitespace; for example "a , b,c" gives [a, b, c].
        // The empty check matters because splitting an empty string yields one empty element
        // rather than an empty list.
        if (!session.getCourseIds().isEmpty()) {
            courseIds = Arrays.asList(session.getCourseIds().split("\\s*,\\s*"));
        }

        // The adapter must exist before loadCourses, because showCourseResult calls
        // adapter.setCourses.
        adapter = new MyCourseListAdapter(this, this, courseList, true);
        courseRecycler.setAdapter(adapter);

        // courseList is a fresh empty field for each activity instance, so this load runs on every
        // creation, including after recreation.
        if (courseList.size() == 0) {
            loadCourses();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the toolbar shows only the title and the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and behaves like the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
