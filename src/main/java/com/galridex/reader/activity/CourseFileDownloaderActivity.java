/*
 * Shows one course file item: it loads the item's description into a WebView, offers a download
 * link, records time spent, and moves to the next or previous item. onCreate reads the item from
 * Intent extras, then starts ArticleFetchTask and, when allowed, fetchDiscussionCount; both update
 * views from onPostExecute on the main thread. onResume and onPause start and stop a one-minute
 * Timer; its ticks and the report made on pause both post time to the server, sharing
 * lastActiveTimeMillis and timeParams. Leaving sends an OPEN_COURSE_ITEM broadcast, but an
 * unfinished item is first run through CourseStatusTask, and onItemDownloaded closes the activity
 * for a matching item.
 */
package com.galridex.reader.activity;

import AppResources.AnimRes;
import AppResources.ColorRes;
import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.button.MaterialButton;
import com.galridex.applicationlevel.ApplicationLevel;
import api.ApiClient;
import api.ApiResponse;
import com.galridex.reader.fragments.WebViewBottomSheet;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.AvatarBotHelper;
import com.galridex.reader.utility.CourseStatusTask;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.ViewStyler;

import listeners.DownloadListener;
import listeners.CompletionListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseFileDownloaderActivity extends AppCompatActivity implements DownloadListener,
        CompletionListener {

    private WebView webView;
    private CourseStatusTask fileDownloadTask;
    private ProgressBar progressBar;

    private String itemId = "";
    private String courseId = "";
    private String itemTitle = "";
    /**
     * Preview mode: no timer, no time reports, no completion step, preview API and download paths,
     * and hidden prev/next labels.
     */
    public boolean isSample = false;
    /**
     * Stays true unless the ALLOW_DISCUSSION extra is present.
     */
    private boolean allowDiscussion = true;
    private FrameLayout discussionFrame;
    private AppCompatTextView discussionCountView;
    /**
     * Written on the background thread of fetchDiscussionCount and read on the main thread in
     * updateDiscussionCountView.
     */
    private int discussionCount = 0;
    private boolean isCompleted = false;
    private boolean isDownloaded = false;
    private ApplicationLevel applicationLevel;

    Timer timer;
    TimerTask timerTask;
    /**
     * Start of the interval not yet reported; reset on each timer tick and in startTimer, read by
     * reportElapsedTime.
     */
    long lastActiveTimeMillis = System.currentTimeMillis();
    /**
     * Raw map reused for every time post; each post overwrites the same three keys, so
     * sendTimeUpdate is synchronized to keep the timer thread and the pause task from
     * interleaving.
     */
    Map timeParams = new HashMap();

    /**
     * Asks the activity endpoint for the discussion count of this course item and shows it as a
     * badge when it is above zero.
     */
    private void fetchDiscussionCount() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... points) {
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> params = new HashMap<>();
                // Only the "total" field of the reply is read, not the returned activities.
                params.put("limit", "1");
                params.put("skip", "0");
                params.put("courseId", courseId);
                params.put("courseItemId", itemId);

                String url = "activities/organization/" + applicationLevel.getOrganisationId();

                try {
                    response = ApiClient.get(url, params, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed call keeps the default response code, so it and any unparsable body end
                // with null and leave the badge untouched.
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response.getBody());
                        discussionCount = jsonResponse.optInt("total", 0);
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String success) {
                super.onPostExecute(success);
                if (null != success && success.equalsIgnoreCase("true")) {
                    updateDiscussionCountView();
                }
            }
        };
        task.execute(null, null, null);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void showWebViewBottomSheet(String avatarUrl, String courseName, String itemTitle, String moduleName, View v) {
        WebViewBottomSheet bottomSheet = WebViewBottomSheet.Companion.newInstance(avatarUrl, courseId, itemId, courseName, itemTitle, moduleName);
        bottomSheet.show(getSupportFragmentManager(), "WebViewBottomSheet");
    }

    /**
     * An item that is not completed and not a sample goes to CourseStatusTask, passing this
     * activity as both listener arguments; any earlier task is cancelled first so only one runs.
     * Otherwise the item is skipped straight to the next one.
     */
    private void onNextClick(View v) {
        if (!isCompleted && !isSample) {
            if (null != fileDownloadTask) {
                fileDownloadTask.cancel(true);
            }
            fileDownloadTask = new CourseStatusTask(this, this, courseId, itemId, 0L);
            fileDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // enableNext is false here, unlike the broadcast in onItemDownloaded.
            broadcastCourseItemAction(itemId, "next", false);
            stopTimer();
            finish();
        }
    }

    private void onPrevClick(View v) {
        broadcastCourseItemAction(itemId, "prev", false);
        stopTimer();
        finish();
    }

    /**
     * Hands the download to whatever app handles ACTION_VIEW for the built URL on the
     * organisation's domain. Sample items use the preview path with only orgId; other items also
     * add the session id as authToken and the user id.
     */
    private void openDownloadUrl(SessionUtility sessionUtility, View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String baseUrl = "https://" + sessionUtility.getOrgDomainName() + "/readerapi";
        if (isSample) {
            intent.setData(Uri.parse(baseUrl + "/preview/courses/" + courseId + "/files/"
                    + itemId + "/download?orgId=" + applicationLevel.getOrganisationId() + "&mobile=mobile"));
        } else {
            intent.setData(Uri.parse(baseUrl + "/courses/" + courseId + "/files/"
                    + itemId + "/download?authToken=" + applicationLevel.getSessionId() + "&userId="
                    + applicationLevel.getUserId() + "&orgId=" + applicationLevel.getOrganisationId() + "&mobile=mobile"));
        }
        startActivity(intent);
    }

    private void openDiscussion(View v) {
        Intent intent = new Intent(this, CourseItemDiscussionActivity.class);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TITLE", itemTitle);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("IS_SAMPLE", isSample);
        startActivity(intent);
        overridePendingTransition(AnimRes.slide_in, AnimRes.slide_out);
    }

    /**
     * Tells listeners of OPEN_COURSE_ITEM which item was left and in which direction; setPackage
     * limits delivery to receivers in this app.
     */
    private void broadcastCourseItemAction(String currentCourseItemId, String action, boolean enableNext) {
        Intent intent = new Intent("OPEN_COURSE_ITEM");
        intent.putExtra("CURRENT_ITEM_ID", currentCourseItemId);
        intent.putExtra("ACTION", action);
        intent.putExtra("ENABLE_NEXT_ITEM", enableNext);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Called once in onCreate with the count still 0, which hides the badge until
     * fetchDiscussionCount finishes.
     */
    private void updateDiscussionCountView() {
        if (discussionCount > 0) {
            discussionCountView.setVisibility(View.VISIBLE);
            discussionCountView.setText(String.valueOf(discussionCount));
        } else {
            discussionCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs off the main thread: from the timer thread and from the reportElapsedTime task. When
     * there is no network the interval is dropped, not queued.
     */
    private synchronized void sendTimeUpdate(int timeInSeconds) {
        if (AppUtils.isNetworkAvailable(this)) {
            timeParams.put("itemId", itemId);
            timeParams.put("time", String.valueOf(timeInSeconds));
            timeParams.put("apiVersion", "2");

            try {
                ApiClient.post("/courses/" + courseId + "/time/update", timeParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the seconds since the last tick or resume. Example: lastActiveTimeMillis 100000 and a
     * pause at 145500 give 45500 ms, truncated to 45 s.
     */
    private void reportElapsedTime() {
        if (isSample || isDownloaded) {
            return;
        }
        AsyncTask<Void, Void, Void> timeSpentTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... points) {
                long nowMillis = System.currentTimeMillis();
                int elapsedTimeSeconds = (int) ((nowMillis - lastActiveTimeMillis) / 1000);
                sendTimeUpdate(elapsedTimeSeconds);
                return null;
            }
        };
        timeSpentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Each tick reports a fixed 60 seconds and moves lastActiveTimeMillis to now, so a later pause
     * reports only the part of a minute after the last tick. The reset is posted to the UI thread
     * while the post runs on the timer thread.
     */
    public void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> lastActiveTimeMillis = System.currentTimeMillis());
                sendTimeUpdate(60);
            }
        };
    }

    /**
     * A new Timer is made on every resume; the first tick comes 60 s after start, then every 60 s.
     */
    public void startTimer() {
        if (isSample) {
            return;
        }
        timer = new Timer();
        lastActiveTimeMillis = System.currentTimeMillis();
        createTimerTask();
        timer.schedule(timerTask, 60 * 1000, 60 * 1000);
    }

    /**
     * Sets timer to null so a repeated call, as in onPrevClick followed by onPause, does nothing.
     */
    public void stopTimer() {
        if (!isSample && null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDataReady() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A light status bar gives dark status icons over the colorPrimary99 background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.colorPrimary99));
        applicationLevel = ApplicationLevel.getInstance();
        SessionUtility sessionUtility = SessionUtility.getInstance(this);
        Intent intent = getIntent();
        itemId = intent.getStringExtra("ITEM_ID");
        String avatarUrl = AvatarBotHelper.INSTANCE.getAvatarUrlAndTrack(applicationLevel, applicationLevel.getSessionUtility(), itemId);
        // FLAG_SECURE blocks screenshots and hides the window in the recent-apps view; it is
        // applied only when isNotificationsEnabled() returns true.
        if (applicationLevel.isNotificationsEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(LayoutRes.activity_course_file_downloader);
        EdgeToEdgeKt.enableEdgeToEdge(this, (RelativeLayout) findViewById(IdRes.rl_main), false);
        discussionCountView = findViewById(IdRes.txt_discussion_count);
        discussionFrame = findViewById(IdRes.frame_discussions);
        AppCompatImageButton discussionsButton = findViewById(IdRes.ib_discussions);
        webView = findViewById(IdRes.description_webview);
        AppCompatImageButton backButton = findViewById(IdRes.ib_back);
        backButton.setOnClickListener(v -> {
            onBackClick(v);
        });

        MaterialButton downloadButton = findViewById(IdRes.download_button);
        LinearLayoutCompat downloadIndicator = findViewById(IdRes.ll_download);
        progressBar = findViewById(IdRes.progress_bar);

        TextView nextItemLabel = findViewById(IdRes.next_item_label);
        TextView prevItemLabel = findViewById(IdRes.prev_item_label);

        LinearLayout avatarContainer = findViewById(IdRes.avatar_container);
        ImageView avatarImage = findViewById(IdRes.avatarImage);

        ViewStyler.applyCircularBorder(avatarContainer, 50, 2, -1);
        if(AvatarBotHelper.INSTANCE.isAvatarUnavailable(applicationLevel.getSessionUtility())) {
            avatarContainer.setVisibility(View.GONE);
        } else {
            String url = AvatarBotHelper.INSTANCE.getAvatarImageUrl();
            // Any exception from the Glide setup is printed and the avatar stays as it was.
            try {
                RequestBuilder<Drawable> requestBuilder = Glide.with(avatarImage.getContext()).load(url).placeholder(DrawableRes.ic_nav_account);
                requestBuilder = requestBuilder.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL));
                requestBuilder.into(avatarImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String webCourseName = intent.getStringExtra("COURSE_NAME");
        String webItemTitle = intent.getStringExtra("ITEM_TITLE");
        String moduleName = intent.getStringExtra("MODULE_NAME");

        courseId = intent.getStringExtra("COURSE_ID");
        itemTitle = intent.getStringExtra("ITEM_TITLE");
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        String indexType = intent.getStringExtra("INDEX");

        if (intent.hasExtra("ALLOW_DISCUSSION")) {
            allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true);
        }

        AppCompatTextView titleTV = findViewById(IdRes.txt_title);
        titleTV.setText(itemTitle);

        downloadButton.setText(applicationLevel.getLocalizedString(StringRes.download, "download"));
        // The next label reads the literal "Done" while the item still has to be marked complete,
        // because onNextClick then runs the completion task instead of moving on.
        if (isCompleted || isSample) {
            nextItemLabel.setText(applicationLevel.getLocalizedString(StringRes.next_toc_item, "next_item"));
        } else {
            nextItemLabel.setText("Done");
        }
        prevItemLabel.setText(applicationLevel.getLocalizedString(StringRes.prev_toc_item, "prev_item"));

        // INVISIBLE keeps the space of both labels for samples; INDEX "first" removes only the
        // prev label with GONE.
        if (isSample) {
            prevItemLabel.setVisibility(View.INVISIBLE);
            nextItemLabel.setVisibility(View.INVISIBLE);
        } else if (indexType.equals("first")) {
            prevItemLabel.setVisibility(View.GONE);
        }

        avatarContainer.setOnClickListener(v -> {
            showWebViewBottomSheet(avatarUrl, webCourseName, webItemTitle, moduleName, v);
        });

        nextItemLabel.setOnClickListener(v -> {
            onNextClick(v);
        });

        prevItemLabel.setOnClickListener(v -> {
            onPrevClick(v);
        });

        // Samples use the preview article path; other items use the v1 path, and ArticleFetchTask
        // then adds apiVersion 2.
        if (isSample) {
            new ArticleFetchTask().execute("preview/courses/" + courseId + "/articles/" + itemId + "/get");
        } else {
            new ArticleFetchTask().execute("v1/courses/" + courseId + "/articles/" + itemId + "/get");
        }

        // fetch discussion count
        if (sessionUtility.isDiscussionEnabled() && AppUtils.isNetworkAvailable(this) && allowDiscussion) {
            fetchDiscussionCount();
        }

        downloadButton.setOnClickListener(v -> {
            openDownloadUrl(sessionUtility, v);
        });

        if (allowDiscussion) {
            discussionFrame.setVisibility(View.VISIBLE);
            updateDiscussionCountView();
            discussionsButton.setOnClickListener(v -> {
                openDiscussion(v);
            });
        } else {
            discussionFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String message) {
        progressBar.setVisibility(View.GONE);

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        reportElapsedTime();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoInternetError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, applicationLevel.getLocalizedString(StringRes.no_internet_connection2,
                "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemDownloaded(String _courseId, String _itemId) {
        // Callbacks for a different item (compared ignoring case) are ignored.
        if (!_itemId.equalsIgnoreCase(itemId)) {
            return;
        }
        progressBar.setVisibility(View.GONE);

        // no elapsed-time report once the item has been downloaded
        isDownloaded = true;
        // Marks the item completed in the local session, then asks for the next item with
        // ENABLE_NEXT_ITEM true.
        SessionUtility.getInstance(this).markItemCompleted(courseId, itemId);

        broadcastCourseItemAction(itemId, "next", true);
        finish();
    }

    /**
     * Loads the article for the item, using the path given to execute, and shows its file
     * description. doInBackground returns one of "false", "not_availabe", "no_internet" or "true",
     * which onPostExecute switches on. The fields are set in the background and read in
     * onPostExecute.
     */
    private class ArticleFetchTask extends AsyncTask<String, Void, String> {

        String availableFrom, availableTo;
        String description;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            // "false" also covers a non-200 status and an IOException, which leaves the default
            // response code.
            String response = "false";
            if (AppUtils.isNetworkAvailable(CourseFileDownloaderActivity.this)) {
                ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> params = new HashMap<>();
                if (!isSample) {
                    params.put("apiVersion", "2");
                }
                try {
                    apiResponse = ApiClient.get(urls[0], params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (apiResponse.getStatusCode() == 200) {
                    try {
                        JSONObject jsonResponse = new JSONObject(apiResponse.getBody());
                        // Marked unavailable only for non-sample items whose availability is
                        // "timebased" and whose isAvailable is false; a missing isAvailable counts
                        // as available.
                        if (!isSample && jsonResponse.has("galridex:availability") && jsonResponse.getString("galridex:availability").
                                equalsIgnoreCase("timebased") && !jsonResponse.optBoolean("galridex:isAvailable", true)) {
                            response = "not_availabe";
                            // A missing start or end time throws JSONException, and the result
                            // falls back to "false".
                            availableFrom = AppUtils.formatDate(jsonResponse.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                            availableTo = AppUtils.formatDate(jsonResponse.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                        } else {
                            response = "true";
                            // A missing description becomes an empty page.
                            description = jsonResponse.optString("galridex:fileDescription", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        response = "false";
                    }
                }
            } else {
                response = "no_internet";
            }
            return response;
        }

        /**
         * Closes the dialog and the whole activity, since the item cannot be opened yet.
         */
        private void dismissAndFinish(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }

        @Override
        protected void onPostExecute(String success) {
            super.onPostExecute(success);

            progressBar.setVisibility(View.GONE);

            switch (success) {
                case "false":
                    Toast.makeText(CourseFileDownloaderActivity.this, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
                case "not_availabe":
                    String message = applicationLevel.getFormattedLocalizedString(StringRes.item_availability_alert, "item_availability_alert", availableFrom, availableTo);
                    AlertDialog alertDialog = new AlertDialog.Builder(CourseFileDownloaderActivity.this)
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(applicationLevel.getLocalizedString(StringRes.ok, "ok"),
                                    (dialog, which) -> dismissAndFinish(dialog, which))
                            .create();
                    alertDialog.show();
                    break;
                case "no_internet":
                    Toast.makeText(CourseFileDownloaderActivity.this, applicationLevel.getLocalizedString(StringRes.no_internet_connection2,
                            "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                case "true":
                    // The API base URL is the base for relative links and resources in the
                    // description HTML.
                    webView.loadDataWithBaseURL(ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()),
                            description, "text/html", "UTF-8", null);
                    break;
            }
            // The content container is made visible whatever the result, so an error still shows
            // the empty screen.
            findViewById(IdRes.parent_container).setVisibility(View.VISIBLE);
        }
    }
}
