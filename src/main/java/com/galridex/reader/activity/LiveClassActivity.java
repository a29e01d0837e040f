/*
 * Drives one live-class item through its phases: a pre-live countdown or waiting message, the live
 * page or stream inside a WebView, and a post-class state where a recording can be played,
 * downloaded or deleted and class notes can be downloaded. onCreate reads the item's state from
 * the launching intent, lets a saved bundle override five flags, configures the WebView and then
 * takes exactly one branch chosen from showRecording2, showRecording, timeToLive, isLive and
 * isStreamEnded. AsyncTasks fetch status, stream URLs and notes URLs; their background halves
 * write shared fields such as timeToLive, recordingUrl, isLive and recordingUri, and their
 * onPostExecute halves update the views on the main thread. Two broadcast receivers feed download
 * state back: one for the recording download service, filtered by course and item id, and one for
 * DownloadManager completion of the notes file. Between onStart and onStop a Timer reports watch
 * time to the server once a minute, and onStop sends the remainder.
 */
package com.galridex.reader.activity;

import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import playerres.PlayerDrawableRes;
import com.galridex.reader.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.WebViewBottomSheet;
import com.galridex.reader.reciever.DownloadService;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.AvatarBotHelper;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.CourseStorage;
import com.galridex.reader.utility.DownloadTracker;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.ViewStyler;

import api.ApiClient;
import api.ApiResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassActivity extends AppCompatActivity implements listeners.CompletionListener {

    private TextView timerText;
    private TextView messageText;
    private TextView timerLabel;
    private ImageView thumbnail;
    private LinearLayout timerView;
    private WebView webView;
    /**
     * Read from the intent only when showRecording2 is set, so in every other branch it stays
     * null; onRecordingButtonClick checks it before fetching a stream URL.
     */
    String recordingId;
    /**
     * Also read only for the recording case; when it is empty and the item is downloadable,
     * showRecordingState shows the download icon, otherwise that icon is hidden.
     */
    String harvestPath;
    private String preLiveMessage;
    private String postLiveMessage;
    private String startDate;
    /**
     * Written by fetchRecordingUrl's background thread and read by the same task's onPostExecute,
     * which runs after it.
     */
    Uri recordingUri;
    private String recordingUrl;
    /**
     * Seconds until the class goes live. It comes from the intent, the saved bundle or the status
     * API, and LiveCountdownTimer lowers it by one on each tick so that a saved instance state
     * holds the remaining count.
     */
    private long timeToLive;
    boolean isLive;
    boolean isStreamEnded;
    boolean showRecording;
    /**
     * Marks the "class ended with a recording" mode; besides the intent and saved state,
     * fetchRecordingUrl sets it to true once a playable recording is confirmed.
     */
    boolean showRecording2;
    /**
     * Defaults to true when the intent omits it; while true, showRecordingState keeps the
     * recording controls hidden and onCreate starts one silent LiveStatusTask to re-check.
     */
    boolean isRecordingInProgress;
    private CountDownTimer countdownTimer;
    private String itemId = "";
    private String itemTitle = "";
    String itemDescription;
    private String courseId = "";
    private String courseType;
    private boolean isCompleted;
    private TextView downloadStatusText;
    private View customView;
    private Button viewRecordingButton;
    private LinearLayout viewRecordingContainer;
    private LinearLayout downloadStatusLayout;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int savedUiVisibility;
    private int savedOrientation;
    private ApplicationLevel appLevel;
    private ProgressBar progressBar;
    private String showDownloadNotes;
    private NotesUrlTask notesTask;
    private Context context;
    private ImageView downloadIcon, downloadRecordingIcon;
    private LinearLayout downloadNotesLayout;
    private LinearLayout downloadNotesBoxLayout;
    private BroadcastReceiver downloadReceiver;
    private DownloadManager downloadManager;
    /**
     * -1 means no notes download has been queued, and the completion receiver ignores every
     * broadcast until enqueueNotesDownload stores a real id here.
     */
    private long downloadId = -1;
    private SessionUtility session;
    private boolean isItemDownloadable;
    private FrameLayout downloadIconContainer;
    /**
     * Holds values such as "", DOWNLOADED, DOWNLOADING, PAUSED, QUEUED, NONE or PROCESSING. It
     * must be non-null before updateDownloadStatus, updateDownloadButtons or the click handlers
     * run, because a Java switch or equals on a null string throws NullPointerException.
     */
    private String downloadStatus; // Shared Variable for download Status
    Map params = new HashMap();
    /**
     * Receives progress broadcasts from the recording download service; these can concern other
     * downloads, so only those whose course and item ids match this screen are applied.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String courseId = intent.getStringExtra("COURSE_ID");
            String itemId = intent.getStringExtra("ITEM_ID");

            // The qualified names reach the activity's fields, because the locals declared just
            // above shadow them.
            if (LiveClassActivity.this.courseId.equals(courseId) && LiveClassActivity.this.itemId.equals(itemId)) {

                // The stored status decides which branch of updateDownloadStatus runs; the
                // progress value is used only by the DOWNLOADING branch.
                int progress = intent.getIntExtra("PROGRESS", 0);
                downloadStatus = intent.getStringExtra("STATUS");
                updateDownloadStatus(progress);
            }
        }
    };
    /**
     * Switches the screen to its post-class layout. The recording row appears only when a
     * recording exists and is no longer processing; its download icon appears only for
     * downloadable items with no harvest path. The notes row appears whenever a notes flag was
     * passed in.
     */
    private void showRecordingState() {
        thumbnail.setVisibility(View.GONE);
        timerView.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.GONE);
        timerLabel.setText(appLevel.getLocalizedString(StringRes.post_live_class_message, "post_live_class_message"));
        timerLabel.setVisibility(View.VISIBLE);

        if (showRecording2 && !isRecordingInProgress) {
            viewRecordingContainer.setVisibility(View.VISIBLE);
            if (isItemDownloadable) {
                if(TextUtils.isEmpty(harvestPath)){
                    downloadIconContainer.setVisibility(View.VISIBLE);
                } else {
                    downloadIconContainer.setVisibility(View.GONE);
                }
            } else {
                downloadIconContainer.setVisibility(View.GONE);
            }
            messageText.setVisibility(View.GONE);

            // Re-reads the persisted status from the session, so a download that finished or
            // failed while this screen was away is reflected in the icons.
            downloadStatus = getRecordingStatus(courseId, itemId);
            // -1 supplies no fresh progress; only a stored DOWNLOADING status would display it.
            updateDownloadStatus(-1);
            // Called even after updateDownloadStatus, because this is the call that attaches the
            // click listeners to the recording button and download icon; without it those controls
            // would do nothing.
            updateDownloadButtons();

        } else {
            messageText.setText(postLiveMessage);
            viewRecordingContainer.setVisibility(View.GONE);
        }

        // The notes flag is a string, and any non-empty value counts as on; when it is on, the
        // notes box gets its click handler here.
        if (showDownloadNotes != null && !showDownloadNotes.isEmpty()) {
            thumbnail.setVisibility(View.GONE);
            downloadNotesLayout.setVisibility(View.VISIBLE);
            downloadNotesBoxLayout.setOnClickListener(this::onDownloadNotesClick);
        }
    }

    // Launch ExoPlayerActivity for the recording at the harvest path
    private void launchPlayer() {
        Intent intent = new Intent(LiveClassActivity.this, ExoPlayerActivity.class);
        // The harvest path is used as the data URI as it stands, with no credentials appended,
        // unlike the stream URL built in fetchRecordingUrl.
        intent.setData(Uri.parse(harvestPath));
        intent.putExtra("IS_ITEM_DOWNLOADED", false);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
        intent.putExtra("IS_DOWNLOADED", false);
        intent.putExtra("IS_COMPLETED", isCompleted);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("SEEK_TO", (long) 0);
        intent.putExtra("ITEM_TITLE", itemTitle);
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("ALLOW_DISCUSSION", false);
        intent.putExtra("ITEM_DESCRIPTION", itemDescription);
        intent.putExtra("INDEX", "");
        intent.putExtra("LIVE_CLASS_ITEM_ID", itemId);
        // The player receives the recording id as ITEM_ID, while the live-class item id travels
        // separately as LIVE_CLASS_ITEM_ID.
        intent.putExtra("ITEM_ID", recordingId)
                .setAction("com.google.android.exoplayer.demo.action.VIEW");
        startActivity(intent);
    }
    /**
     * Asks the server whether the recording can be streamed. The background half returns one of
     * the sentinel strings "true", "false", "no_internet", "underProcess", "not_completed" or the
     * auth-mismatch text, and onPostExecute maps each of them to a toast, a logout or a player
     * launch.
     */
    private void fetchRecordingUrl() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... uri) {
                if (AppUtils.isNetworkAvailable(LiveClassActivity.this)) {

                    ApiResponse response = null;
                    HashMap<String, String> headers = new HashMap<String, String>();

                    try {
                        response = ApiClient.get("courses/" + courseId + "/liveclasses/" + itemId + "/videos/" + recordingId + "/get", headers, true);

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return "false";
                    } catch (IOException e) {
                        e.printStackTrace();
                        return "false";
                    }

                    // The body is checked for the auth-mismatch text before the status code, so a
                    // mismatch is caught whatever HTTP status accompanies it.
                    if (response.getBody().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    }

                    if (response.getStatusCode() == 200) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.getBody());
                            JSONObject resourceJson = jsonObject.getJSONObject("galridex:resource");
                            // Defaults mean a resource that carries neither flag is treated as
                            // finished and playable: underProcess falls back to false and
                            // completed falls back to true.
                            boolean isUnderProcess = resourceJson.optBoolean("galridex:underProcess", false);
                            if (isUnderProcess) {
                                return "underProcess";
                            }
                            boolean isCompleted1 = resourceJson.optBoolean("galridex:completed", true);
                            if (!isCompleted1) {
                                return "not_completed";
                            }
                            // Setting this means later saved states and the onPause and onResume
                            // checks treat the screen as being in recording mode.
                            showRecording2 = true;
                            itemDescription = resourceJson.optString("galridex:description", "");
                            // The HLS playlist URL is built from the base endpoint, with the
                            // session id, user id and organisation id carried as query parameters
                            // rather than headers.
                            String URL = ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "courses/" + courseId + "/liveclasses/" + itemId + "/videos/" + recordingId + "/index.m3u8?authToken=" + appLevel.getSessionId() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrganisationId() + "&mobile=mobile";
                            recordingUri = Uri.parse(URL);

                            return "true";

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return "false";
                        }
                    }
                    return "false";
                } else {
                    return "no_internet";
                }

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // The task can outlive the screen, so all UI work and any player launch are
                // skipped once the activity is finishing.
                if (!LiveClassActivity.this.isFinishing()) {

                    if (s.equals("Auth token do not match")) {
                        this.cancel(true);
                        // Auth mismatch hands off to the shared logout handling and closes this
                        // screen.
                        AppUtils.handleAuthTokenMismatch(LiveClassActivity.this);
                        LiveClassActivity.this.finish();

                    } else if (s.equals("false")) {
                        Toast.makeText(LiveClassActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    } else if (s.equals("no_internet")) {
                        Toast.makeText(LiveClassActivity.this, appLevel.getLocalizedString(StringRes.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    } else if (s.equals("underProcess")) {
                        Toast.makeText(LiveClassActivity.this, appLevel.getLocalizedString(StringRes.video_in_process_error, "video_in_process_error"), Toast.LENGTH_LONG).show();
                    } else if (s.equals("not_completed")) {
                        Toast.makeText(LiveClassActivity.this, appLevel.getLocalizedString(StringRes.video_processing_failed_error, "video_processing_failed_error"), Toast.LENGTH_LONG).show();
                    } else if (s.equals("true")) {
                        Intent intent = new Intent(LiveClassActivity.this, ExoPlayerActivity.class);
                        intent.setData(recordingUri);
                        intent.putExtra("IS_ITEM_DOWNLOADED", false);
                        intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
                        intent.putExtra("IS_DOWNLOADED", false);
                        intent.putExtra("IS_COMPLETED", isCompleted);
                        intent.putExtra("COURSE_ID", courseId);
                        intent.putExtra("COURSE_TYPE", "normal");
                        intent.putExtra("SEEK_TO", (long) 0);
                        intent.putExtra("ITEM_TITLE", itemTitle);
                        intent.putExtra("IS_SAMPLE", false);
                        intent.putExtra("ALLOW_DISCUSSION", false);
                        intent.putExtra("ITEM_DESCRIPTION", itemDescription);
                        intent.putExtra("INDEX", "");
                        intent.putExtra("LIVE_CLASS_ITEM_ID", itemId);
                        intent.putExtra("ITEM_ID", recordingId)
                                .setAction("com.google.android.exoplayer.demo.action.VIEW");
                        // Records the stream with the tracker before the player starts.
                        DownloadTracker.getInstance().track(recordingId, courseId, itemDescription);
                        startActivity(intent);
                    }
                }
            }
        }.execute(null, null, null);
    }
    /**
     * Maps the current downloadStatus to the icon, label and visibility of the download row. A
     * status not listed in any case changes nothing, and a null status throws.
     */
    private void updateDownloadStatus(int progress) {
        switch (downloadStatus) {
            case "DOWNLOADED":
            // An empty string is what getRecordingStatus returns when no record exists, so it is
            // handled the same way as a finished download: the buttons are redrawn.
            case "":
                updateDownloadButtons();
                break;

            case "DOWNLOADING":
                downloadStatusLayout.setVisibility(View.VISIBLE);
                showDownloadProgress(progress);
                break;

            case "PAUSED":
                downloadRecordingIcon.setBackgroundResource(PlayerDrawableRes.exo_icon_play); // Show play icon
                downloadStatusText.setText(appLevel.getLocalizedString(StringRes.download_paused,"download_paused")); // Update status
                break;

            case "CANCELLED":
                showDownloadError(appLevel.getLocalizedString(StringRes.download_cancelled,"download_cancelled"));
                break;
            case "QUEUED":
            // NONE is the status startDownloadService writes before the service starts, so a
            // freshly requested download shows the "starting download" label.
            case "NONE":
                downloadStatusLayout.setVisibility(View.VISIBLE);
                downloadStatusText.setText(appLevel.getLocalizedString(StringRes.starting_download,"starting_download"));
                downloadRecordingIcon.setBackgroundResource(DrawableRes.ic_timer_sand_white);
                break;

            case "PROCESSING":
                downloadStatusLayout.setVisibility(View.VISIBLE);
                downloadRecordingIcon.setBackgroundResource(android.R.drawable.stat_sys_download);
                ((AnimationDrawable)downloadRecordingIcon.getBackground()).start();
                downloadStatusText.setText(appLevel.getLocalizedString(StringRes.processing,"processing"));
                break;

            case "ERROR":
            case "FAILED":
            case "REMOVED":
            case "DELETED":
                showDownloadError(appLevel.getLocalizedString(StringRes.somethingwentwrong,"somethingwentwrong"));
                break;
        }
    }
    /**
     * Resets the icon to the idle download frame and the button label, then shows a toast;
     * downloadStatus itself is left unchanged.
     */
    private void showDownloadError(String message) {
        downloadRecordingIcon.setBackgroundResource(DrawableRes.stat_sys_download_anim0);
        viewRecordingButton.setText(appLevel.getLocalizedString(StringRes.view_recording, "view_recording"));
        Toast.makeText(LiveClassActivity.this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Shows the animated icon and a label formatted with the percentage, for example 42 becomes
     * the downloading_progress_label text filled with 42. It disables the icon so taps during a
     * download reach no handler; updateDownloadButtons enables it again.
     */
    private void showDownloadProgress(int progress) {
        downloadRecordingIcon.setBackgroundResource(android.R.drawable.stat_sys_download);
        ((AnimationDrawable)downloadRecordingIcon.getBackground()).start();
        downloadStatusLayout.setVisibility(View.VISIBLE);
        downloadStatusText.setText(appLevel.getFormattedLocalizedString(StringRes.downloading_progress_label, "downloading_progress_label", progress));
        downloadRecordingIcon.setEnabled(false);
    }
    /**
     * The neutral button carries out the deletion through onDeleteConfirmed; the negative button
     * only dismisses the dialog, and tapping outside cancels it too.
     */
    private void confirmDeleteItem() {
        new AlertDialog.Builder(this)
                .setTitle(appLevel.getLocalizedString(StringRes.delete_item_label,"delete_item_label"))
                .setMessage(appLevel.getLocalizedString(StringRes.delete_course_item_alert,"delete_course_item_alert"))
                .setCancelable(true)
                .setNeutralButton(appLevel.getLocalizedString(StringRes.ok,"ok"), (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(appLevel.getLocalizedString(StringRes.cancel,"cancel"), (dialog, which) -> dialog.dismiss())
                .show();
    }
    /**
     * Called from shouldInterceptRequest on a WebView worker thread. It matches URLs under the API
     * base, under the same base with "/readerapi" removed, or a logo.png on that host. It appends
     * the session credentials and serves the bytes through ApiClient. Any other URL gets null,
     * which lets the WebView load it normally.
     */
    private WebResourceResponse buildWebResponse(String url) {
        String baseApiUrl = ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name())
                .replace("/readerapi", "");
        String navUrl = null;

        if (url.startsWith(ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()))
                || url.startsWith(baseApiUrl)
                || (url.endsWith("logo.png") && Uri.parse(url).getHost() != null
                && Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(baseApiUrl).getHost()))) {
            // A URL that already has a query string gets "&authToken=…" appended; otherwise the
            // credentials start a new query with "?authToken=…".
            navUrl = url.contains("?")
                    ? url + "&authToken=" + appLevel.getSessionId() + "&userId="
                    + appLevel.getUserId() + "&orgId=" + appLevel.getOrganisationId() + "&mobile=mobile"
                    : url + "?authToken=" + appLevel.getSessionId()
                    + "&userId=" + appLevel.getUserId()
                    + "&orgId=" + appLevel.getOrganisationId() + "&mobile=mobile";
        }

        if (navUrl == null) {
            return null;
        }

        // If opening the stream fails, the response is still built with a null stream, so the
        // WebView does not fall back to fetching that URL on its own.
        InputStream stream = null;
        try {
            stream = ApiClient.openStream(new URL(navUrl));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The MIME type is guessed from the rewritten URL, and UTF-8 is declared as the charset.
        return new WebResourceResponse(AppUtils.getMimeType(navUrl), "UTF-8", stream);
    }
    /**
     * Records status NONE with progress -1 before the service starts, so a reopened screen shows
     * "starting download" at once. The files go under storage root, then user id, course id and
     * item id, and the service receives the download URL with credentials plus the activity's
     * current live-class state.
     */
    private void startDownloadService() {
        CourseStorage.updateDownloadStatus(session, courseId, itemId, "NONE", -1);
        String coursePath = CourseStorage.getStorageRoot(this) + "/" + appLevel.getUserId() + "/" + courseId + "/" + itemId;
        String downloadUrl = ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "courses"
                + File.separator + courseId + File.separator + "videos" + File.separator + itemId + "/download/v1?deviceId=" + AppUtils.getDeviceId(this)
                + "&orgId=" + appLevel.getOrganisationId()
                + "&userId=" + appLevel.getUserId()
                + "&authToken=" + appLevel.getSessionId()
                + "&mobile=mobile&apiVersion=2";

        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("COURSE_PATH", coursePath);
        intent.putExtra("DOWNLOAD_URL", downloadUrl);
        intent.putExtra("URL", recordingUrl);
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("ITEM_TITLE", itemTitle);
        intent.putExtra("TIME_TO_LIVE", timeToLive);
        intent.putExtra("IS_LIVE", isLive);
        intent.putExtra("SHOW_RECORDING", showRecording);
        intent.putExtra("SHOW_RECORDING2", showRecording2);
        intent.putExtra("RECORDING_ID", recordingId);
        intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
        intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
        intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
        intent.putExtra("START_DATE", startDate);
        intent.putExtra("ITEM_TYPE", "liveclass");
        startService(intent);
    }
    /**
     * timeToLive is in seconds and the timer takes milliseconds: 90 seconds becomes 90000 ms,
     * ticking once per second.
     */
    private void startCountdown() {
        countdownTimer = new LiveCountdownTimer(timeToLive * 1000, 1000);
        countdownTimer.start();
    }
    /**
     * Grants page permissions only to the page loaded from recordingUrl, by comparing scheme and
     * host without regard to case and the port exactly. Uri.getPort returns -1 when no port is
     * written, so an origin that names its default port explicitly does not match a page URL that
     * omits it.
     */
    private boolean isClassPageOrigin(Uri origin) {
        if (origin == null || TextUtils.isEmpty(recordingUrl)) return false;
        Uri page = Uri.parse(recordingUrl);
        return origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(page.getScheme())
                && origin.getHost() != null && origin.getHost().equalsIgnoreCase(page.getHost())
                && origin.getPort() == page.getPort();
    }
    // Fetch live class status from API (pre-live countdown)
    private void fetchLiveClassStatus() {
        // The background half overwrites timeToLive, recordingUrl, both messages, isLive and
        // isStreamEnded, and onPostExecute reads them afterwards on the main thread to choose the
        // live, ended or waiting layout.
        new AsyncTask<Void, Void, String>() {

            String errorMessage;

            // Runs the outer method again, which starts a brand-new task; a finished AsyncTask
            // cannot be executed a second time.
            private void fetchStatusAgain() {
                fetchLiveClassStatus();
            }

            @Override
            protected String doInBackground(Void... uri) {
                if (AppUtils.isNetworkAvailable(LiveClassActivity.this)) {

                    ApiResponse response = null;
                    HashMap<String, String> headers = new HashMap<String, String>();

                    try {
                        response = ApiClient.get("v1/courses/" + courseId + "/liveclasses/" + itemId + "/get", headers, true);

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return "false";
                    } catch (IOException e) {
                        e.printStackTrace();
                        return "false";
                    }

                    if (response.getBody().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    }

                    if (response.getStatusCode() == 200) {
                        JSONObject jsonObject;
                        JSONObject resourceJson;
                        try {
                            jsonObject = new JSONObject(response.getBody());
                            resourceJson = jsonObject.getJSONObject("galridex:resource");
                            // secondsTillLive and url are read from the top-level object, while
                            // the remaining fields come from the nested resource object.
                            timeToLive = jsonObject.optLong("secondsTillLive", 0);
                            recordingUrl = jsonObject.optString("url", "");
                            preLiveMessage = resourceJson.optString("galridex:preClassMessage", "");
                            postLiveMessage = resourceJson.optString("galridex:postClassMessage", "");
                            isLive = resourceJson.optBoolean("galridex:isLive", false);
                            // A server "error" string replaces the waiting label; without one, the
                            // localized pre-live message is used.
                            errorMessage = resourceJson.optString("error",
                                    appLevel.getLocalizedString(StringRes.pre_live_class_message, "pre_live_class_message"));
                            isStreamEnded = resourceJson.optBoolean("galridex:streamEnded", false);

                            return "true";

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return "false";
                        }
                    }
                    return "false";
                } else {
                    return "no_internet";
                }

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                if (!LiveClassActivity.this.isFinishing()) {

                    if (s.equals("Auth token do not match")) {
                        this.cancel(true);
                        AppUtils.handleAuthTokenMismatch(LiveClassActivity.this);
                        LiveClassActivity.this.finish();

                    } else if (s.equals("false")) {
                        Toast.makeText(LiveClassActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    } else if (s.equals("no_internet")) {
                        Toast.makeText(LiveClassActivity.this, appLevel.getLocalizedString(StringRes.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    } else if (s.equals("true")) {
                        if (isLive) {
                            // Raises the static refresh flag on CourseTocActivity2 whenever the
                            // class is found live or ended.
                            CourseTocActivity2.shouldRefresh = true;
                            timerView.setVisibility(View.GONE);
                            timerLabel.setVisibility(View.GONE);
                            timerText.setVisibility(View.GONE);
                            messageText.setVisibility(View.GONE);
                            thumbnail.setVisibility(View.GONE);
                            // The page at the freshly fetched recordingUrl is loaded, and the
                            // overlays above are hidden so the WebView is visible.
                            webView.loadUrl(recordingUrl);

                        } else if (isStreamEnded) {
                            CourseTocActivity2.shouldRefresh = true;
                            thumbnail.setVisibility(View.GONE);
                            timerView.setVisibility(View.VISIBLE);
                            timerText.setVisibility(View.GONE);
                            timerLabel.setText(appLevel.getLocalizedString(StringRes.post_live_class_message, "post_live_class_message"));
                            timerLabel.setVisibility(View.VISIBLE);
                            messageText.setText(postLiveMessage);
                        } else {
                            thumbnail.setVisibility(View.GONE);
                            timerView.setVisibility(View.VISIBLE);
                            timerText.setVisibility(View.GONE);
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                timerLabel.setText(errorMessage);
                            } else {
                                timerLabel.setText(appLevel.getLocalizedString(StringRes.pre_live_class_message, "pre_live_class_message"));
                            }
                            timerLabel.setVisibility(View.VISIBLE);
                            messageText.setText(preLiveMessage);

                            // While the class is neither live nor ended, it polls again every 5
                            // seconds, each poll being a new task. Handler() binds to the main
                            // looper here because onPostExecute runs on the main thread; once the
                            // activity is destroyed, no further poll is queued.
                            if (!LiveClassActivity.this.isDestroyed()) {
                                new Handler().postDelayed(this::fetchStatusAgain, 5000);
                            }

                        }
                    }
                }
            }
        }.execute(null, null, null);
    }
    /**
     * Plays a locally stored, decrypted recording. A null URI shows an error toast instead of
     * launching. Unlike the streaming launches, this one sets the downloaded flags, allows
     * discussion, passes the watermark choice and sends the live-class item id as ITEM_ID.
     */
    private void playDownloadedFile(Uri uri, boolean allowWatermark) {
        if(uri == null) {
            Toast.makeText(this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ExoPlayerActivity.class);
        intent.setData(uri);
        intent.putExtra("IS_ITEM_DOWNLOADED", true);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
        intent.putExtra("IS_DOWNLOADED", false);
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("SEEK_TO", (long) 0);
        intent.putExtra("ITEM_TITLE", itemTitle);
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("ALLOW_DISCUSSION", true);
        intent.putExtra("ITEM_DESCRIPTION", itemDescription);
        intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
        intent.putExtra("INDEX", "disable");
        intent.putExtra("ITEM_ID", itemId)
                .setAction("com.google.android.exoplayer.demo.action.VIEW");
        startActivity(intent);
    }
    /**
     * Makes a blocking network call, so it runs only on background threads:
     * reportWatchTimeOnStop's task and the TimerTask. Failures are swallowed; an auth mismatch is
     * handed to the main thread because it finishes the activity.
     */
    private void sendWatchTime(final int timeInSeconds) {

        Map params = new HashMap();
        params.put("itemId", itemId);
        params.put("time", String.valueOf(timeInSeconds));
        params.put("apiVersion", "2");

        ApiResponse resp = null;

        try {
            resp = ApiClient.post("/courses/" + courseId + "/time/update", params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (resp != null && resp.getBody().equals("Auth token do not match")) {
            runOnUiThread(this::exitOnTokenMismatch);
        }
    }
    /**
     * Reports the seconds since lastActivityTime, which startWatchTimer and each minute tick
     * reset, so only the part after the last full-minute report is sent. For example, with a start
     * at T, a tick at T+60s and a stop at T+95s, it sends 35. The thread-pool executor keeps it
     * from waiting behind other AsyncTasks.
     */
    private void reportWatchTimeOnStop() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                long currentTime = System.currentTimeMillis();
                int timeSpent = (int) ((currentTime - lastActivityTime) / 1000);
                sendWatchTime(timeSpent);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }
    /**
     * Queues the notes file with the system DownloadManager and keeps both the manager and the
     * returned id so the completion receiver can recognise this download. A null or empty URL
     * returns without queueing.
     */
    private void enqueueNotesDownload(String fileUrl, String filename, String folderName, String extension) {
        if (fileUrl == null || fileUrl.isEmpty()) return;
        Uri downloadUri = Uri.parse(fileUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        String mimeType = "application/zip";
        request.setMimeType(mimeType);

        request.setDescription("description")
                .setTitle(filename);

        request.allowScanningByMediaScanner();

        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);

        // 1 is DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, which keeps the
        // notification shown after the download completes.
        request.setNotificationVisibility(1);

        // The file lands in the public Downloads folder as the folder name followed by
        // "notes.zip"; with the item id as folderName, that is the item id followed by notes.zip.
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                folderName + "notes" + ".zip");
        // Uses the context field set in onCreate, so this must not run before onCreate.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
    }
    /**
     * Looks up the stored download status in the session's JSON, under the key courseId-itemId;
     * for example course "c1" and item "i9" give the key "c1-i9". Empty JSON, a missing key,
     * malformed JSON or a missing "status" field all yield "", which is then treated as "not
     * downloaded".
     */
    private String getRecordingStatus(String courseId, String itemId) {
        String jsonString = session.getDownloadStatusJson();

        if (jsonString.isEmpty()) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = courseId + "-" + itemId;

            if (jsonObject.has(key)) {
                JSONObject statusObject = jsonObject.getJSONObject(key);
                return statusObject.getString("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";  // Default uncompleted state
    }
    /**
     * Resets the download row to its idle form. The icon shows the plain download frame for "", a
     * completed mark for DOWNLOADED and an hourglass for any other status. The controls are
     * enabled again and both click listeners are attached.
     */
    private void updateDownloadButtons() {
        if(downloadStatus.isEmpty()) {
            downloadRecordingIcon.setBackgroundResource(DrawableRes.stat_sys_download_anim0);
        } else if(downloadStatus.equals("DOWNLOADED")) {
            downloadRecordingIcon.setBackgroundResource(DrawableRes.ic_stat_download_complete);
        } else {
            downloadRecordingIcon.setBackgroundResource(DrawableRes.ic_timer_sand_white);
        }
        downloadStatusLayout.setVisibility(View.GONE);
        downloadRecordingIcon.setEnabled(true);
        viewRecordingButton.setEnabled(true);
        viewRecordingButton.setText(appLevel.getLocalizedString(StringRes.view_recording,"view_recording"));
        viewRecordingButton.setOnClickListener(this::onRecordingButtonClick);
        downloadRecordingIcon.setOnClickListener(this::onDownloadButtonClick);
    }
    /**
     * A fresh Timer is created on every onStart and onStop cancels it; calling this twice without
     * stopWatchTimer in between would leave the earlier timer running untracked. The first report
     * comes 60 seconds in, then one every 60 seconds.
     */
    public void startWatchTimer() {
        timer = new Timer();
        lastActivityTime = System.currentTimeMillis();
        scheduleWatchTimerTask();
        timer.schedule(timerTask, 60000, 60000);
    }
    /**
     * Cancelling drops all pending runs, and clearing the field makes repeated calls, such as from
     * onDestroy after onStop, do nothing.
     */
    public void stopWatchTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Does nothing if the permission is already granted. When the system says a rationale should
     * be shown, it shows a toast instead of requesting; otherwise it asks with the given request
     * code.
     */
    public void requestPermission(final String tag, final String permissionString, final int code) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permissionString) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionString)) {
                Toast shouldShowRequestPermissionRationale = Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_LONG);
                shouldShowRequestPermissionRationale.show();
            } else
                ActivityCompat.requestPermissions(this, new String[]{permissionString}, code);
        }
    }
    /**
     * Set when the activity is created and reset in startWatchTimer and on each minute tick; it is
     * the reference point for the partial-minute report in reportWatchTimeOnStop.
     */
    long lastActivityTime = System.currentTimeMillis();

    @Override
    public void onBackPressed() {
        // Leaving a live class needs confirmation; in every other state Back behaves normally.
        if (isLive) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(appLevel.getLocalizedString(StringRes.leave_class_title,"leave_class_title"))
                    .setMessage(appLevel.getLocalizedString(StringRes.leave_class_alert, "leave_class_alert"))
                    .setCancelable(true)
                    .setNeutralButton(appLevel.getLocalizedString(StringRes.leave_class_button_label,"leave_class_button_label"), (dialog1, which) -> onLeaveConfirmed(dialog1, which))
                    .setNegativeButton(appLevel.getLocalizedString(StringRes.no,"no"), (dialog12, which) -> dialog12.dismiss())
                    .create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_live_class);
        // Lays content out edge to edge, and the screen stays on while the class is shown; onPause
        // clears this flag and onResume sets it again.
        EdgeToEdgeKt.enableEdgeToEdge(this, findViewById(IdRes.main_content), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        // Registering early is fine because the receiver touches session and the views only when a
        // matching notes download completes, which can happen only after a click.
        registerDownloadReceiver();
        session = SessionUtility.getInstance(this);

        appLevel = ApplicationLevel.getInstance();

        if (appLevel.isNotificationsEnabled()) {
            // FLAG_SECURE keeps the window out of screenshots and screen recordings, and it is
            // applied only when notifications are enabled in the app settings.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        }
        getWindow().setStatusBarColor(getResources().getColor(ColorRes.live_class_bg_color));
        webView = findViewById(IdRes.webview);

        Intent intent = getIntent();

        itemId = intent.getStringExtra("ITEM_ID");
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        courseId = intent.getStringExtra("COURSE_ID");
        itemTitle = intent.getStringExtra("ITEM_TITLE");
        courseType = intent.getStringExtra("COURSE_TYPE");
        String courseName = intent.getStringExtra("TITLE");
        timeToLive = intent.getLongExtra("TIME_TO_LIVE", 0);
        preLiveMessage = intent.getStringExtra("PRE_LIVE_MESSAGE");
        postLiveMessage = intent.getStringExtra("POST_LIVE_MESSAGE");
        startDate = intent.getStringExtra("START_DATE");

        String mainCourseTitle = intent.getStringExtra("COURSE_NAME");
        String currentItemTitle = intent.getStringExtra("ITEM_TITLE");
        String courseOutlineTitle = intent.getStringExtra("MODULE_NAME");


        isLive = intent.getBooleanExtra("IS_LIVE", false);
        isItemDownloadable = intent.getBooleanExtra("IS_ITEM_DOWNLOADABLE", false);
        isStreamEnded = intent.getBooleanExtra("IS_STREAM_ENDED", false);

        showRecording2 = intent.getBooleanExtra("SHOW_RECORDING2", false);
        showDownloadNotes = intent.getStringExtra("SHOW_DOWNLOAD_NOTES");
        // Defaults to true, so unless the caller says otherwise a recording is treated as still
        // processing.
        isRecordingInProgress = intent.getBooleanExtra("IS_RECORDING_IN_PROGRESS", true);
        showRecording = intent.getBooleanExtra("SHOW_RECORDING", false);
        recordingUrl = intent.getStringExtra("URL");

        // The recording id and harvest path are read only in recording mode; in other modes both
        // stay null.
        if (showRecording2) {
            recordingId = intent.getStringExtra("RECORDING_ID");
            harvestPath = intent.getStringExtra("HARVEST_PATH");
        }

        timerText = findViewById(IdRes.timer_text);
        messageText = findViewById(IdRes.message_text);
        downloadStatusText = findViewById(IdRes.download_status);
        timerLabel = findViewById(IdRes.timer_label);
        timerView = findViewById(IdRes.timer_view);
        thumbnail = findViewById(IdRes.thumbnail);
        downloadIcon = findViewById(IdRes.downloadIconButton);
        progressBar = findViewById(IdRes.mProgressBar);
        viewRecordingButton = findViewById(IdRes.view_recording_button);
        viewRecordingContainer = findViewById(IdRes.view_recording_container);
        downloadStatusLayout = findViewById(IdRes.download_status_layout);
        downloadNotesLayout = findViewById(IdRes.download_notes_layout);
        downloadNotesBoxLayout = findViewById(IdRes.download_notes_box_layout);
        downloadRecordingIcon = findViewById(IdRes.download_recording);
        downloadIconContainer = findViewById(IdRes.download_icon_container);

        // Avatar box
        LinearLayout avatarContainer = findViewById(IdRes.avatar_container);
        ImageView avatarImage = findViewById(IdRes.avatarImage);

       ViewStyler.applyCircularBorder(avatarContainer, 50, 2, Color.WHITE);

        AvatarBotHelper helper = AvatarBotHelper.INSTANCE;

        // When the helper reports the avatar as unavailable, its box is hidden; otherwise the
        // image is loaded as a circle, cached on disk, with a placeholder shown while loading.
        if (helper.isAvatarUnavailable(appLevel.getSessionUtility())) {
            avatarContainer.setVisibility(View.GONE);
        } else {
            String avatarImageUrl = helper.getAvatarImageUrl();

            try {
                Glide.with(avatarImage.getContext())
                        .load(avatarImageUrl)
                        .placeholder(DrawableRes.ic_nav_account) // fallback while loading
                        .apply(RequestOptions.circleCropTransform()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)) // circular avatar with caching
                        .into(avatarImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Computed even when the avatar box is hidden; the click handler below captures it
        // together with the three titles read from the intent.
        String avatarUrl= AvatarBotHelper.INSTANCE.getAvatarUrlAndTrack(
                ApplicationLevel.getInstance(),
                ApplicationLevel.getInstance().getSessionUtility(),
                itemId

        );


        avatarContainer.setOnClickListener(v -> {

                showNotesSheet(avatarUrl, mainCourseTitle, currentItemTitle, courseOutlineTitle, v);

        });


        // Starts listening for the recording download service's progress broadcasts; onDestroy
        // unregisters this receiver.
        AppUtils.registerReceiver(this, progressReceiver, new IntentFilter("PUBLISH_LIVE_CLASS_DOWNLOAD_PROGRESS"), true);

        // The saved bundle overrides only these five flags; every other field still comes from the
        // intent, so a restored screen picks its branch from the saved live, ended and recording
        // state.
        if (savedInstanceState != null) {
            isLive = savedInstanceState.getBoolean("is_live");
            isStreamEnded = savedInstanceState.getBoolean("is_stream_ended");
            showRecording2 = savedInstanceState.getBoolean("SHOW_RECORDING2");
            showRecording = savedInstanceState.getBoolean("SHOW_RECORDING");
            timeToLive = savedInstanceState.getLong("time_to_live");
        }
        // JavaScript, DOM storage, file access, third-party cookies and autoplay without a user
        // gesture are enabled so the live page can run and start media without a tap.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onPermissionRequest(final PermissionRequest request) {

                // Requests from any origin other than the class page are denied outright.
                if (!isClassPageOrigin(request.getOrigin())) {
                    request.deny();
                    return;
                }
                // Every resource requested by the class page is granted. For microphone capture,
                // the Android RECORD_AUDIO permission is also requested, because a WebView grant
                // alone does not give the app microphone access.
                request.grant(request.getResources());
                for (final String r : request.getResources()) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) {
                        requestPermission(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, 101);
                    }
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // If a custom view is already being displayed, treat it as a request to hide it.
                if (customView != null) {
                    onHideCustomView();
                    return;
                }

                // Store the current UI state so it can be restored when the custom view is hidden
                customView = view;
                // onHideCustomView restores these two values and reports back through the stored
                // callback, so it relies on this method having run first.
                savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                savedOrientation = getRequestedOrientation();
                // Store the callback so we can tell the page that we closed it later
                customViewCallback = callback;

                // Add the custom view to the content view
                ((FrameLayout) getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                // Go fullscreen
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            @Override
            public void onHideCustomView() {
                // Hide the custom view
                ((FrameLayout) getWindow().getDecorView()).removeView(customView);
                customView = null;
                // Resets the window background to the live-class colour after fullscreen video.
                getWindow().getDecorView().setBackgroundColor(getResources().getColor(ColorRes.live_class_bg_color));
                getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
                setRequestedOrientation(savedOrientation);
                // Tells the page its fullscreen view is gone, and then drops the callback.
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                if (showRecording && !url.contains("data:text/html")&&!url.contains("index.html") && !url.contains("resources/")) {
                    return buildWebResponse(url);
                }

                // The page signals the end of the meeting
                else if (url.contains("meetingEnded")) {

                    runOnUiThread(this::onMeetingEnded);
                }

                return super.shouldInterceptRequest(view, request);
            }

            private void onMeetingEnded() {
                showRecordingState();
            }
        });

        // Load live class cover image
        Glide.with(this)
                .load(ApiUrls.INSTANCE.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "videos/" + itemId + "/cover")
                .placeholder(DrawableRes.bg_course_cover).transition(DrawableTransitionOptions.withCrossFade())
                .into(thumbnail);

        // Class ended with a recording
        if (showRecording2) {
            showRecordingState();

            // If recording still processing, check status
            if (isRecordingInProgress)
                new LiveStatusTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            // The return skips the camera, microphone and notification permission request below;
            // the recording branch above never reaches that request either.
            if (showRecording) {
                // Show the page in the WebView only
                timerView.setVisibility(View.GONE);
                timerLabel.setVisibility(View.GONE);
                timerText.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
                viewRecordingContainer.setVisibility(View.GONE);
                webView.loadUrl(recordingUrl);
                return;

            } else if (timeToLive > 0) {
                thumbnail.setVisibility(View.GONE);
                timerView.setVisibility(View.VISIBLE);
                timerLabel.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                viewRecordingContainer.setVisibility(View.GONE);


                // 24 * 60 * 60 is 86400 seconds. For example, 90000 seconds shows the start date
                // with no countdown, while 3600 starts the ticking timer.
                if (timeToLive > 24 * 60 * 60) {
                    // More than 24hr - show date and time without countdown
                    timerLabel.setText(appLevel.getFormattedLocalizedString(StringRes.live_class_timer_label, "live_class_timer_label", startDate));
                    timerText.setVisibility(View.GONE);
                } else {
                    // Within 24hr - show countdown timer
                    timerLabel.setText(appLevel.getLocalizedString(StringRes.time_to_go_live, "time_to_go_live"));
                    timerText.setVisibility(View.VISIBLE);


                    startCountdown();
                }
                messageText.setText(preLiveMessage);
            } else if (isLive) {
                // Live now - show the stream in the WebView
                timerView.setVisibility(View.GONE);
                timerLabel.setVisibility(View.GONE);
                timerText.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
                viewRecordingContainer.setVisibility(View.GONE);
                webView.loadUrl(recordingUrl);

                // Attendance is tracked only on this direct live entry, and only when analytics
                // are enabled.
                if (appLevel.isAnalyticsEnabled()) {
                    Analytics.with(this).track("live_class_attended",
                            new Properties()
                                    .putValue("courseId", courseId)
                                    .putValue("courseName", courseName)
                                    .putValue("liveClassId", itemId)
                                    .putValue("liveClassName", itemTitle));
                }
            } else if (isStreamEnded) {
                // Meeting ended
                showRecordingState();
            } else {
                // Not live yet - check the status again in 5 seconds
                thumbnail.setVisibility(View.GONE);
                timerView.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
                viewRecordingContainer.setVisibility(View.GONE);
                timerLabel.setText(appLevel.getLocalizedString(StringRes.pre_live_class_message, "pre_live_class_message"));
                timerLabel.setVisibility(View.VISIBLE);
                messageText.setText(preLiveMessage);

                // The first status poll runs 5 seconds after opening; fetchLiveClassStatus keeps
                // polling until the class is live or ended.
                new Handler().postDelayed(this::fetchLiveClassStatus, 5000);
            }

            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            };
            // POST_NOTIFICATIONS became a runtime permission in API 33, so it is requested only
            // from that level on.
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.POST_NOTIFICATIONS
                };
            }
            // Request the permissions not granted yet
            if (!AppUtils.hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }

        }
    }
    /**
     * Unregisters both receivers and stops the countdown so that no tick touches the destroyed
     * views; the watch timer was usually already stopped in onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopWatchTimer();

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        unregisterReceiver(progressReceiver);
        unregisterReceiver(downloadReceiver);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home -> {
                onBackPressed();
                return true;
            }
            default -> {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // While the live stream or page is showing, the WebView is swapped to a local loading page
        // so its media stops; onResume reloads recordingUrl under the same condition.
        if (!showRecording2 && (isLive || showRecording)) {
            webView.loadUrl("file:///android_asset/loading.html");
        }

    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the WebView history saved in onSaveInstanceState.
        webView.restoreState(savedInstanceState);
    }
    @Override
    protected void onResume() {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (!showRecording2 && (isLive || showRecording)) {
            webView.loadUrl(recordingUrl);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the WebView together with the five flags that onCreate reads back from the bundle;
        // timeToLive holds the remaining seconds because of the per-tick decrement.
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
        outState.putLong("time_to_live", timeToLive);
        outState.putBoolean("is_live", isLive);
        outState.putBoolean("SHOW_RECORDING", showRecording);
        outState.putBoolean("SHOW_RECORDING2", showRecording2);
        outState.putBoolean("is_stream_ended", isStreamEnded);
    }
    /**
     * Both are replaced on each startWatchTimer; stopWatchTimer cancels only the timer.
     */
    Timer timer;
    TimerTask timerTask;
    @Override
    public void onStart() {
        super.onStart();
        startWatchTimer();
    }
    @Override
    public void onStop() {
        super.onStop();

        reportWatchTimeOnStop();

        stopWatchTimer();
    }
    /**
     * A new TimerTask is built each time, because a TimerTask can be scheduled only once and the
     * previous one belonged to a cancelled Timer.
     */
    public void scheduleWatchTimerTask() {

        timerTask = new TimerTask() {

            @Override
            public void run() {

                // The activity time is reset on the main thread, which can happen shortly after
                // the report below; that report always counts a full 60 seconds.
                runOnUiThread(this::updateActivityTime);

                sendWatchTime(60);
            }

            private void updateActivityTime() {
                lastActivityTime = System.currentTimeMillis();
            }
        };
    }
    // Track the class notes download started through DownloadManager
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every download completion on the device reaches this receiver, so only the id
                // stored by enqueueNotesDownload is handled.
                long downloadStatusId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                String path = null;
                if (downloadId != -1 && downloadId == downloadStatusId) {
                    DownloadManager.Query query = null;
                    query = new DownloadManager.Query();
                    query.setFilterById(downloadStatusId);
                    Cursor c = downloadManager.query(query);
                    // An empty cursor means the download no longer exists; the entry is removed
                    // from DownloadManager and the cursor is closed before returning.
                    c.moveToFirst();

                    if (c.getCount() == 0) {
                        downloadManager.remove(downloadId);
                        c.close();
                        return;
                    }
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status1 = c.getInt(columnIndex);
                    // The local URI gives a real file path; when it is absent, the fallback below
                    // produces only the file descriptor's text, which the success branch refuses
                    // to use as a folder.
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    if (uriString != null) {
                        path = Uri.parse(uriString).getPath(); // Extract path from URI
                    } else {
                        // This local shadows the field, holding the id read from the cursor row.
                        long downloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                        if (downloadManager != null) {
                            Uri fileUri = downloadManager.getUriForDownloadedFile(downloadId);
                            Log.d("Download", "URI for downloaded file: " + fileUri);
                            try {
                                ParcelFileDescriptor pfd = null;
                                pfd = LiveClassActivity.this.context.getContentResolver().openFileDescriptor(fileUri, "r");
                                if (pfd != null) {
                                    String fileDescriptorPath = pfd.getFileDescriptor().toString();
                                    Log.d("Download", "Saved file path from ContentResolver: " + fileDescriptorPath);
                                    path = fileDescriptorPath;
                                }
                                if (pfd != null) {
                                    pfd.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The broadcast signals completion, but the row's status still decides the
                    // outcome: pending or running shows the spinner, success or failure restores
                    // the icon and shows a toast.
                    switch (status1) {
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            Log.d("Download", "Download in progress");
                            progressBar.setVisibility(View.VISIBLE);
                            downloadIcon.setVisibility(View.GONE);

                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Log.e("Download", "Download Success");

                            // Only a file path from the local URI names the folder; a descriptor's text or null does not.
                            if (session.getDownloadPath(courseType).isEmpty() && path != null && path.startsWith("/")) {
                                String downloadPaths = path;
                                // Removes the file name, and with external storage enabled one
                                // more folder. For example, "/a/b/c/notes.zip" becomes "/a/b/c",
                                // or "/a/b" when external storage is on.
                                String coursePath = downloadPaths.substring(0, downloadPaths.lastIndexOf('/'));
                                if (session.isExternalStorageEnabled()) {
                                    coursePath = coursePath.substring(0, coursePath.lastIndexOf('/'));
                                }
                                // The course path is saved only if the default download path under
                                // the empty key is also unset, so a path that is already stored is
                                // never overwritten.
                                if (session.getDownloadPath("").isEmpty()) {
                                    session.saveCoursePath(coursePath, courseType);
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            downloadIcon.setVisibility(View.VISIBLE);
                            Toast.makeText(LiveClassActivity.this.context, "Downloaded Class Notes", Toast.LENGTH_LONG).show();
                            break;

                        case DownloadManager.STATUS_FAILED:
                            Log.e("Download", "Download failed");
                            progressBar.setVisibility(View.GONE);
                            downloadIcon.setVisibility(View.VISIBLE);
                            Toast.makeText(LiveClassActivity.this.context, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();

                            break;
                    }

                    c.close();
                }
            }
        };
        AppUtils.registerReceiver(this, downloadReceiver, filter, true);
    }
    /**
     * The completion callback required by the listener interface does nothing on this screen.
     */
    @Override
    public void onCompletion() {}
    /**
     * Opens the bottom sheet with the avatar URL and the course, module and item titles; the fixed
     * tag identifies the fragment in the fragment manager.
     */
    private void showNotesSheet(String url, String mainCourseTitle, String currentItemTitle, String courseOutlineTitle, View v) {
        WebViewBottomSheet bottomSheet = WebViewBottomSheet.Companion.newInstance(url, courseId, itemId, mainCourseTitle, currentItemTitle, courseOutlineTitle);
        bottomSheet.show(getSupportFragmentManager(), "WebViewBottomSheet");
    }
    /**
     * Cancels any notes lookup still running, then starts a new one and shows the spinner.
     * NotesUrlTask restores the icon on failure, and on success the completion receiver restores
     * it.
     */
    private void onDownloadNotesClick(View view) {
        if (notesTask != null) {
            notesTask.cancel(true);
        }
        notesTask = new NotesUrlTask();
        notesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        progressBar.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
    }
    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Calling super skips this class's onBackPressed, so the leave dialog does not appear a
        // second time.
        super.onBackPressed();
    }
    /**
     * Deletes the recording record, the item's files and its download entry, then resets the
     * controls and re-reads the status from storage so later clicks see the removed state.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        session.deleteRecording(recordingId);
        CourseStorage.deleteCourseFiles(courseId, itemId, this);
        CourseStorage.removeDownloadEntry(session, courseId, itemId);
        downloadRecordingIcon.setBackgroundResource(DrawableRes.stat_sys_download_anim0);
        viewRecordingButton.setText(appLevel.getLocalizedString(StringRes.view_recording, "view_recording"));
        downloadStatus = getRecordingStatus(courseId, itemId);
    }
    private void exitOnTokenMismatch() {
        AppUtils.handleAuthTokenMismatch(this);
        finish();
    }
    /**
     * Picks the first available source in order: a downloaded copy decrypted from local storage,
     * then a streamable recording id, then the harvest path. With none of them, the tap does
     * nothing.
     */
    private void onRecordingButtonClick(View view) {
        if (downloadStatus.equals("DOWNLOADED")) {
            String previous = session.getDownloadPath("");
            // With no saved download path, the course folder is storage root, then user id, then
            // course id; with a saved path, the user and course folders are appended to it.
            previous = previous.isEmpty()
                    ? CourseStorage.getStorageRoot(this) + "/" + appLevel.getUserId() + "/" + courseId
                    : previous + "/" + appLevel.getUserId() + "/" + courseId;

            CourseDecryptManager manager = CourseDecryptManager.forCourse(courseId, previous);
            Uri uri = manager.getVideoUri(recordingId);

            playDownloadedFile(uri, true);
        } else if (recordingId != null && !recordingId.isEmpty()) {
            // recording available but not downloaded, fetch its stream URL
            fetchRecordingUrl();
        } else if (!TextUtils.isEmpty(harvestPath)) {
            // no downloadable recording, play harvest URL
            launchPlayer();
        }
    }
    /**
     * DOWNLOADED offers deletion; "" first re-checks the recording with a non-silent
     * LiveStatusTask, which starts the download service only when the server reports it ready.
     * Other statuses ignore the tap.
     */
    private void onDownloadButtonClick(View view) {
        switch (downloadStatus) {
            case "DOWNLOADED" -> confirmDeleteItem();
            case "" -> new LiveStatusTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    @SuppressLint("StaticFieldLeak")
    private class LiveStatusTask extends AsyncTask<String, Void, String> {
        boolean isSilent;

        LiveStatusTask(boolean isSilent) {
            this.isSilent = isSilent;
        }

        @Override
        protected String doInBackground(String... url) {
            if (AppUtils.isNetworkAvailable(LiveClassActivity.this)) {
                // The empty body and the default code mean a request that throws falls through to
                // "false" instead of leaving a null response.
                ApiResponse resp = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                HashMap params = new HashMap();
                try {
                    resp = ApiClient.get("courses/" + courseId + "/liveclasses/" + itemId + "/videos/" + recordingId + "/get", params, true);

                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }

                if (resp.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                }

                if (resp.getStatusCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp.getBody());
                        JSONObject resourceJson = jsonObject.getJSONObject("galridex:resource");
                        boolean isUnderProcess = resourceJson.optBoolean("galridex:underProcess", false);
                        if (isUnderProcess) {
                            return "underProcess";
                        }
                        boolean isCompleted = resourceJson.optBoolean("galridex:completed", true);
                        if (!isCompleted) {
                            return "not_completed";
                        }

                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return "no_internet";
            }
            return "false";
        }

        /**
         * Despite its name, the parameter holds the sentinel result string produced by
         * doInBackground.
         */
        protected void onPostExecute(String isCompleted) {
            super.onPostExecute(isCompleted);

            if (isSilent) {
                if (isCompleted.equalsIgnoreCase("true")) {
                    isRecordingInProgress = false;
                    showRecordingState();
                }
            } else {
                switch (isCompleted) {
                    case "Auth token do not match":
                        // Here an auth mismatch only shows the generic error toast; unlike the
                        // other tasks, this path does not log out or finish the screen.
                        this.cancel(true);
                        Toast.makeText(LiveClassActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                        break;
                    case "false":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                        break;
                    case "no_internet":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLocalizedString(StringRes.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                        break;
                    case "true":
                        startDownloadService();
                        break;
                    case "underProcess":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLocalizedString(StringRes.video_in_process_error, "video_in_process_error"), Toast.LENGTH_LONG).show();
                        break;
                    case "not_completed":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLocalizedString(StringRes.video_processing_failed_error, "video_processing_failed_error"), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }
    private class LiveCountdownTimer extends CountDownTimer {
        private LiveCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * At zero, the thumbnail comes back and the status is fetched once; that fetch then shows
         * the live page, the ended state, or resumes 5-second polling.
         */
        @Override
        public void onFinish() {
            CourseTocActivity2.shouldRefresh = true;

            thumbnail.setVisibility(View.VISIBLE);
            timerLabel.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            fetchLiveClassStatus();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into fields. For example, 3725000 ms gives 5 seconds, 62 %
            // 60 = 2 minutes and 1 hour, shown as "01h:02m:05s". Hours wrap at 24, but a countdown
            // starts only when timeToLive is at most 86400 seconds.
            int sec = (int) (millisUntilFinished / 1000) % 60;
            String secDisplay = sec + "";
            int min = (int) (millisUntilFinished / (60 * 1000) % 60);
            String minDisplay = min + "";
            int hrs = (int) (millisUntilFinished / (60 * 60 * 1000) % 24);
            String hrsDisplay = hrs + "";

            if (sec < 10) {
                secDisplay = "0" + sec;
            }

            if (min < 10) {
                minDisplay = "0" + min;
            }

            if (hrs == 0) {
                hrsDisplay = "00";
            } else if (hrs < 10) {
                hrsDisplay = "0" + hrs;
            }

            // Keeps timeToLive in step with the display, one second per tick, so a state saved
            // mid-countdown resumes near the right point.
            timeToLive = timeToLive - 1;

            timerText.setText(hrsDisplay + "h:" + minDisplay + "m:" + secDisplay + "s");

        }
    }
    @SuppressLint("StaticFieldLeak")
    private class NotesUrlTask extends AsyncTask<Void, Void, String> {
        String notesUrl;
        boolean hasError = false;

        @Override
        protected String doInBackground(Void... uri) {
            ApiResponse resp = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map params = new HashMap();
            params.put("isWebinar", null);
            try {
                resp = ApiClient.post("videos/" + itemId + "/recording/notes/download/url/get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (resp.getStatusCode() == 200) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(resp.getBody());
                    Log.d("NotesTask", jsonObject.toString());

                    // A missing "response" key throws JSONException, which is caught and leads to
                    // "false".
                    boolean isResponseTrue = jsonObject.getString("response").equals("true");

                    if (isResponseTrue) {
                        notesUrl = jsonObject.optString("url", "");
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        protected void onPostExecute(String isCompleted) {
            super.onPostExecute(isCompleted);

            // The result is checked first, so notesUrl is read only after a "true" result has set
            // it; an empty URL counts as failure and restores the download icon.
            if(isCompleted.equals("true") && !notesUrl.isEmpty()) {
                enqueueNotesDownload(notesUrl, "notes", itemId, ".pdf");
            } else {
                progressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
