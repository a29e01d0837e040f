/*
 * Shows the courses of one package as a grid and routes each tap on a course to its table of
 * contents, an expiry prompt, a store page or an SD-card import. On create, and on resume when a
 * reader flag is set, a background task posts the package query to the server. It parses the
 * returned course list into the shared courses list that the adapter displays and caches the raw
 * body per package, and when offline it parses that cache instead. After a successful load it
 * checks package expiry and how long the user has gone without an online session, warning the user
 * or sending them to the home screen past a configured limit. Opening a course starts a folder
 * picker whose result goes back to the adapter together with the remembered book id.
 */
package com.galridex.reader.activity;

import AppResources.StringRes;
import com.galridex.reader.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MyCourseListAdapter;
import api.ApiClient;
import api.ApiResponse;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.ReaderFragment;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseDetailTask;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;
import navigation.TabType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import storage.BookStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPackageCoursesActivity extends AppCompatActivity implements MyCourseListAdapter.CourseActionListener {

    private RecyclerView courseRecycler;
    private ProgressBar progressBar;
    private ApplicationLevel appLevel;
    private MyCourseListAdapter adapter;
    /**
     * The adapter receives this same list instance in onCreate and parseCourses refills it in
     * place, so it is cleared and refilled rather than replaced.
     */
    private final ArrayList<BookEntity> courses = new ArrayList<>();
    private SessionUtility session;
    private ImageView emptyListIcon;
    private TextView noDataText;
    /**
     * The one load in flight; loadCourses and onDestroy cancel it before replacing it or leaving.
     */
    public MyPackageCoursesActivity.CourseLoadTask courseLoadTask;
    public String listType = "courses";
    private String packageId;
    private CourseDetailTask downloadTask;
    /**
     * Built from the session's comma-separated string and passed to every course parse; it stays
     * empty when that string is empty.
     */
    private List<String> allowedCourseIds = new ArrayList<>();
    /**
     * Carries the book id from onCourseOpen across the folder picker to onActivityResult.
     */
    private String pendingBookId = "";
    /**
     * Built only from packageExpiredMetaData, so it stays null when no response carried that
     * object, and checkCourseExpiry then does nothing.
     */
    private BookEntity selectedBook;
    /**
     * Set by parseCourses and read by the load task right after the parse on the same thread.
     */
    private boolean courseParseFailed = false;

    /**
     * Cancellable prompt whose positive button passes the course's web url on to openStore.
     */
    private void showExpiredDialog(String bookTitle, String weburl) {
        new AlertDialog.Builder(this).setTitle(bookTitle).setMessage(getString(StringRes.course_validity_expired_msg)).setCancelable(true).setNegativeButton(getString(StringRes.cancel), (dialog, which) -> dialog.dismiss()).setPositiveButton(getString(StringRes.gotostore), (dialog, which) -> {
            openStore(weburl, dialog, which);
        }).show();
    }

    /**
     * The package counts as expired only when no listed course is unexpired: the flag starts true
     * and any one unexpired course clears it. For example, with three courses where only the
     * second is not expired, no prompt appears.
     */
    private void checkCourseExpiry() {
        boolean isExpired = true;
        if (selectedBook != null && !TextUtils.isEmpty(selectedBook.getTitle())) {

            for (int i = 0; i < courses.size(); i++) {
                if (!courses.get(i).isExpired()) {
                    isExpired = false;
                }
            }

            if (isExpired) {
                // The store prompt needs the package to be both on the market and available on
                // Android; otherwise only a short toast is shown.
                if (selectedBook.isAvailableForMarket() && selectedBook.isAvailableOnAndroid()) {
                    showExpiredDialog(selectedBook.getTitle(), selectedBook.getWebUrlId());
                } else {
                    Toast.makeText(this, getString(StringRes.course_expired_msg), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * An empty url cannot open a store page, so it gives a generic error toast instead.
     */
    private void openStore(String weburl, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!weburl.isEmpty()) {
            Intent intent = AppUtils.getCourseWebIntent(this);
            intent.putExtra("COURSE_WEB_URL", weburl);
            startActivity(intent);
        } else {
            showToast(getResources().getString(StringRes.somethingwentwrong));
        }
    }

    /**
     * Finishes this screen, then starts the launcher's home screen in a new task, which puts the
     * app in the background.
     */
    private void exitToHome(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();

        Intent start = new Intent(Intent.ACTION_MAIN);
        start.addCategory(Intent.CATEGORY_HOME);
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(start);
    }

    /**
     * Cancelling the earlier task first keeps two loads from refilling the shared courses list at
     * once.
     */
    private void loadCourses() {
        if (courseLoadTask != null) {
            courseLoadTask.cancel(true);
        }
        courseLoadTask = new MyPackageCoursesActivity.CourseLoadTask();
        courseLoadTask.execute("");
    }

    private void showTimeErrorDialog(final String errMessage) {
        new AlertDialog.Builder(this).setTitle(getString(StringRes.time_error_label)).setMessage(errMessage).setCancelable(true).setPositiveButton(getString(StringRes.ok), (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Not cancellable, so the user's only way out is exitToHome.
     */
    private void showForcedTimeErrorDialog(final String errMessage) {
        new AlertDialog.Builder(this).setTitle(getString(StringRes.time_error_label)).setMessage(errMessage).setCancelable(false).setPositiveButton(getString(StringRes.ok), (dialog, which) -> exitToHome(dialog, which)).show();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Results are "true", "false", "no_data", "no_internet" or the auth mismatch text.
     * doInBackground stores each result in the status field, and onPostExecute switches on that
     * field.
     */
    public class CourseLoadTask extends AsyncTask<String, Void, String> {
        String status = "";
        /**
         * Filled from the organization's active user count only when the online query returns no
         * courses.
         */
        int activeUserCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides any earlier empty-state text while the spinner runs.
            noDataText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... param) {
            if (AppUtils.isNetworkAvailable(MyPackageCoursesActivity.this)) {

                // Starts with an empty body and the default code, so if the post throws, the
                // checks below read this default response rather than a missing one.
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                HashMap<String, String> map = new HashMap<>();
                map.put("type", "courses");

                try {
                    JSONObject queryData = new JSONObject();
                    queryData.put("packageId", packageId);
                    map.put("queryData", queryData.toString());
                } catch (JSONException e) {
                }

                map.put("categoryLevel", "1");
                map.put("isVerticalFilters", "false");
                // One page of up to 500 entries starting at the first, so larger packages are cut
                // at 500.
                map.put("limit", "500");
                map.put("skip", "0");
                map.put("apiVersion", "5");

                try {
                    response = ApiClient.post("v1/users/circleData/get", map, true);
                } catch (IllegalStateException | IOException e) {

                    e.printStackTrace();
                    status = "false";
                }
                // An auth failure is recognised only by this exact body text, and returning here
                // skips parsing and caching.
                if (response.getBody().equals("Auth token do not match")) {
                    status = "Auth token do not match";
                    return "Auth token do not match";
                }

                if (response.getStatusCode() == 200) {


                    // Runs on the background thread and rewrites the courses list that the adapter
                    // also holds.
                    parseCourses(response.getBody());

                    if (courseParseFailed) {
                        status = "false";
                    } else if (courses.size() > 0) {
                        BookStorage.saveCourseData(packageId, MyPackageCoursesActivity.this, response.getBody());
                        status = "true";
                    } else {
                        // The same map is cleared and reused, so the count request goes out with
                        // no parameters.
                        map.clear();
                        try {
                            ApiResponse activeUsersResponse = ApiClient.post("organizations/" + appLevel.getOrganizationId() + "/activeUsers/count", map, true);
                            if (activeUsersResponse.getStatusCode() == 200) {
                                JSONObject object = new JSONObject((activeUsersResponse.getBody()));
                                activeUserCount = object.getInt("count");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reports no_data whether or not the count request succeeded.
                        status = "no_data";
                    }
                } else {
                    status = "false";
                }

            } else {
                // Offline, the cached body for this package stands in for the response; a missing
                // or blank cache becomes no_internet and is not parsed.
                status = BookStorage.getCourseData(packageId, MyPackageCoursesActivity.this).trim();
                if (status.isEmpty()) {
                    status = "no_internet";
                } else {
                    parseCourses(status);
                }
                // Any parsed course gives success; otherwise an empty cache reports no
                // connection.
                if (courses.size() > 0) {
                    status = "true";
                } else if (!status.equals("no_internet")) {
                    status = "no_data";
                }
            }

            return status;
        }

        @Override
        protected void onPostExecute(final String data) {
            // The spinner is hidden for every result, including the auth case.
            progressBar.setVisibility(View.GONE);

            switch (status) {
                case "Auth token do not match":
                    // Hands the mismatch to AppUtils and closes this screen.
                    this.cancel(true);
                    AppUtils.handleAuthTokenMismatch(MyPackageCoursesActivity.this);
                    finish();
                    break;
                case "true":
                    checkCourseExpiry();
                    adapter.setCourses(courses);
                    // The online time is refreshed only when connected, so offline loads keep
                    // measuring from the last online load.
                    if (AppUtils.isNetworkAvailable(MyPackageCoursesActivity.this)) {
                        session.updateLastOnlineTime();
                    }
                    String storedLoginTime = session.getLastOnlineTime();

                    if ((!storedLoginTime.isEmpty())) {
                        // The stored value is read as epoch milliseconds.
                        long lastLoginTime = Long.parseLong(storedLoginTime);
                        long currentTime = System.currentTimeMillis();


                        long diff = (currentTime - lastLoginTime);

                        // toDays truncates, so 30 days and 23 hours count as 30.
                        long days = TimeUnit.MILLISECONDS.toDays(diff);

                        int possbileMaxDays = 0;

                        String test = session.getConfigString("daysWithoutOnline");

                        if (!test.isEmpty()) {
                            possbileMaxDays = Integer.parseInt(test);
                        }

                        // A missing or zero config value turns the offline check off. Nothing else
                        // follows in this case, so returning skips only that check. With a limit
                        // of 30: 31 days forces the exit, 26 to 30 days warns, and 25 days shows
                        // nothing.
                        if (possbileMaxDays == 0)
                            return;

                        // Past the offline limit the user must leave; within five days of it only a warning is shown.
                        if (days > possbileMaxDays)
                            showForcedTimeErrorDialog(getString(StringRes.days_without_login_forced_msg));
                        else if (days > (possbileMaxDays - 5))
                            showTimeErrorDialog(getString(StringRes.days_without_login_flexible_msg));

                    }
                    break;
                case "no_internet":
                    // Replaces the grid with a large no-connection icon and a localized message.
                    courseRecycler.setVisibility(View.GONE);
                    emptyListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                    noDataText.setText(appLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"));
                    emptyListIcon.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.VISIBLE);
                    break;
                // Covers "false" and "no_data", which both give the same generic toast.
                default:
                    Toast.makeText(MyPackageCoursesActivity.this, getResources().getString(StringRes.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Reads the nested data.data array. The list is cleared only after that lookup succeeds, so a
     * body without it leaves earlier courses untouched, while an error inside the loop leaves a
     * partly filled list; either case sets the failure flag.
     */
    private void parseCourses(String courseData) {
        courseParseFailed = false;
        try {
            JSONObject allObject = new JSONObject(courseData);

            JSONArray bookData = allObject.getJSONObject("data").getJSONArray("data");

            courses.clear();

            for (int i = 0; i < bookData.length(); i++) {
                BookEntity book = AppUtils.parseCourseEntity(session, bookData.getJSONObject(i), allowedCourseIds);
                courses.add(book);
            }

            // The body is parsed again to read the optional top-level expiry metadata, and each of
            // its keys is copied only if present.
            JSONObject obj = new JSONObject(courseData);

            if (obj.has("packageExpiredMetaData")) {
                JSONObject metaData = obj.getJSONObject("packageExpiredMetaData");
                selectedBook = new BookEntity();
                if (metaData.has("title")) {
                    selectedBook.setTitle(metaData.getString("title"));
                }

                if (metaData.has("courseUrl")) {
                    selectedBook.setWebUrlId(metaData.getString("courseUrl"));
                }

                if (metaData.has("availableForAndroid")) {
                    selectedBook.setAvailableOnAndroid(metaData.getBoolean("availableForAndroid"));
                }

                if (metaData.has("availableForMarket")) {
                    selectedBook.setAvailableForMarket(metaData.getBoolean("availableForMarket"));
                }
            }


        } catch (JSONException e) {
            courseParseFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Opens CourseTocActivity2 with the course's id, type, title, validity and offline flags, and
     * always marks it as not a sample.
     */
    private void openCourseToc(BookEntity book, boolean isDownloadedCourseFlag) {
        getResources().getString(StringRes.packageName);
        Intent intent = new Intent(this, CourseTocActivity2.class);
        intent.putExtra("IS_DOWNLOADED", isDownloadedCourseFlag);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", book.isAllowOffLine());
        intent.putExtra("TITLE", book.getTitle());
        intent.putExtra("COURSE_ID", book.getBookId());
        intent.putExtra("COURSE_TYPE", book.getCourseType());
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("VALIDITY_TYPE", book.getValidityType());
        startActivity(intent);

    }

    @Override
    public void onCourseOpen(BookEntity book) {
        // The chosen folder arrives in onActivityResult, which looks up the book through this
        // stored id.
        pendingBookId = book.getBookId();
        // Let the user pick a folder; the result arrives in onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 42);
    }

    @Override
    public void onCourseArchive(String bookId, int position) {

    }

    @Override
    public void onCourseUnarchive(String bookId, int position) {

    }

    @Override
    public void onCertificateDownload(String certUrl, int position) {
        // Only one certificate download runs at a time, and it uses the thread pool, so it does
        // not wait behind AsyncTask's default serial queue.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        downloadTask = new CourseDetailTask(MyPackageCoursesActivity.this, certUrl);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Expiry is checked before the course type. An off-market expired course gets only a toast,
     * and any other expired course gets the store prompt without the Android check that
     * checkCourseExpiry makes.
     */
    @Override
    public void onCourseDetails(BookEntity book) {
        String nointernet = getString(StringRes.nointernet);
        if (book.isExpired()) {
            if (!book.isAvailableForMarket()) {
                Toast.makeText(this, getString(StringRes.course_expired_msg), Toast.LENGTH_SHORT).show();
                return;
            }

            showExpiredDialog(book.getTitle(), book.getWebUrlId());
            return;
        }

        String opennedFrom = getResources().getString(StringRes.packageName);
        // Normal courses always open when online. Offline they need a saved table of contents: for
        // download path "/d", user "u1" and book "b7", that is "/d/u1/b7/course_toc.json".
        if (book.getCourseType().equalsIgnoreCase("normal")) {
            if (AppUtils.isNetworkAvailable(MyPackageCoursesActivity.this)) {
                openCourseToc(book, false);
            } else {
                String path = session.getDownloadPath("normal");
                if (path.length() > 0) {
                    String tocPath = path + File.separator + appLevel.getUserId() + File.separator + book.getBookId() + File.separator + "course_toc.json";
                    File tocFile = new File(tocPath);
                    if (tocFile.exists()) {
                        openCourseToc(book, false);
                    } else {
                        showToast(nointernet);
                    }

                } else {
                    showToast(nointernet);
                }

            }
        } else if (book.getCourseType().equalsIgnoreCase("gamified")) {
            String path = session.getDownloadPath("gamified");
            if (path.length() > 0) {
                String tocPath = path + File.separator + appLevel.getUserId() + File.separator + book.getBookId() + File.separator + "course_toc.json";
                File tocFile = new File(tocPath);
                if (tocFile.exists()) {
                    openCourseToc(book, false);
                } else {
                    openCourseToc(book, adapter.isCourseDownloaded(book.getBookId()));
                }

            } else {
                openCourseToc(book, adapter.isCourseDownloaded(book.getBookId()));
            }

        } else if (book.getCourseType().equalsIgnoreCase("sdcard") || opennedFrom.contains("idams")) {
            if (adapter.isCourseDownloaded(book.getBookId())) {
                openCourseToc(book, true);
            } else if (adapter.canDownloadCourse(book.getBookId())) {
                if (AppUtils.isNetworkAvailable(MyPackageCoursesActivity.this)) {
                    adapter.showImportDialog(book);
                } else {
                    adapter.showNoInternetMessage();
                }
            } else {
                adapter.showDownloadError();
            }
        }

    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_package_courses);
        final RelativeLayout outerContainer = findViewById(R.id.rl_main);
        EdgeToEdgeKt.enableEdgeToEdge(this, outerContainer, false);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        appLevel = ApplicationLevel.getInstance();
        session = SessionUtility.getInstance(this);

        emptyListIcon = findViewById(R.id.empty_list_icon);
        noDataText = findViewById(R.id.no_data_text);

        courseRecycler = findViewById(R.id.course_items_list);
        progressBar = findViewById(R.id.course_progress_bar);
        // The grid's column count comes from an integer resource, so it can differ by screen
        // configuration.
        courseRecycler.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.store_courses_columns_count_list)));

        // Without extras, packageId stays unset and the toolbar keeps its default title.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packageId = extras.getString("PACKAGE_ID");
            getSupportActionBar().setTitle(extras.getString("PACKAGE_TITLE"));
        }

        if (!session.getAllowedCourseIds().isEmpty()) {
            // Splits on commas and drops the spaces around them; Arrays.asList gives a fixed-size
            // list.
            allowedCourseIds = Arrays.asList(session.getAllowedCourseIds().split("\\s*,\\s*"));
        }

        adapter = new MyCourseListAdapter(this, this, courses, false);
        courseRecycler.setAdapter(adapter);

        // Each activity instance starts with a new, empty list, so this always starts a load on
        // create.
        if (courses.size() == 0) {
            loadCourses();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is reset before reloading, so one request to reload gives exactly one
        // load.
        if (ReaderFragment.needsReloadOnResume) {
            ReaderFragment.needsReloadOnResume = false;
            loadCourses();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Taking persistable read and write permission on the chosen tree keeps access to it after
        // a restart. The adapter then imports into the book remembered in pendingBookId.
        if (resultCode == Activity.RESULT_OK && adapter != null) {
            Uri treeUri = data.getData();
            grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            adapter.importFromSdcard(treeUri, pendingBookId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When this is the only screen in the task, the home screen is opened on its library tab
        // before this one closes, so back does not leave the app.
        if (AppUtils.isOnlyActivityInTask(this)) {
            Intent intent = new Intent(MyPackageCoursesActivity.this, HomeActivity.class);
            intent.putExtra("GO_TO_TAB", TabType.LIBRARY.name());
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the task does not
        // touch this screen's views after it is destroyed.
        if (courseLoadTask != null) {
            courseLoadTask.cancel(true);
        }
        super.onDestroy();
    }
}
