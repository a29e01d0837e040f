/*
 * Shows a course's table of contents as an expandable RecyclerView list and opens each entry in
 * the screen that fits its type. onCreateView binds the views and the activity-scoped toggle
 * ViewModel. onActivityCreated then reads the fragment arguments, loads the parent/child tree from
 * CourseItemStore, flattens it into the items list that drives next/previous navigation, unlocks
 * the first items and builds the adapter, so navigation calls depend on that setup having run.
 * Every open goes through openCourseItem, which debounces clicks and applies sample, lock and
 * prerequisite checks before handing off to AsyncTasks that fetch or decrypt item data and then
 * start a player, quiz, live-class or web activity. Download progress and DownloadManager
 * completion reach the fragment through two broadcast receivers registered at the end of setup and
 * released in onDestroy, while completions reported by other screens come back through
 * markItemCompleted, which recomputes lock state over the whole tree.
 */
package com.galridex.reader.fragments;

import com.galridex.reader.R;
import api.ApiClient;

import api.ApiResponse;

import app.adapters.CourseTocAdapter2;

import app.catalog.ToggleViewModel;

import androidx.documentfile.provider.DocumentFile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.ClxLiveClassActivity;
import com.galridex.reader.activity.CourseAssignmentActivity;
import com.galridex.reader.activity.CourseFileDownloaderActivity;
import com.galridex.reader.activity.CoursePdfPlayerActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.DyteLiveClassActivity;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.LiveClassActivity;
import com.galridex.reader.activity.LlhlsLiveClassActivity;
import com.galridex.reader.activity.QuizOverviewActivity;
import com.galridex.reader.activity.ScormActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.activity.YouTubePlayerActivity;
import com.galridex.reader.activity.YouTubePlayerActivity2;
import com.galridex.reader.activity.YtLiveActivity;
import com.galridex.reader.activity.ZoomLiveClassActivity;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.CourseDetailTask;
import com.galridex.reader.utility.CourseItemStore;
import com.galridex.reader.utility.CourseStorage;
import com.galridex.reader.utility.DownloadTracker;
import com.galridex.reader.utility.QuizState;
import com.galridex.reader.utility.SessionUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for three parties: the adapter's row actions, the host activity's
 * TocListener calls such as navigation and completion, and the download-quality dialog's choices.
 * Most of its state is set once in onActivityCreated and then read by those callbacks.
 */
public class CourseTocFragment extends Fragment implements CourseTocAdapter2.CourseTocListener, CourseTocActivity2.TocListener, DownloadQualityDialog.DownloadQualityListener {
    /**
     * Taken from the last PDF response; it decides whether openPdf looks for an open-book copy or
     * asks for a download URL, and it is forwarded to the PDF player.
     */
    private boolean allowDownload;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * coursePath starts empty, is replaced by the COURSE_PATH argument during setup and may be
     * filled in by initDecryptManager; currentIndex pairs with currentItem to remember which item
     * a PDF download or live class belongs to.
     */
    private String courseId, coursePath = "", courseName, courseType, currentIndex;
    /**
     * Filled from the creator field of a live-class response and passed on to the live-class
     * screens that take an admin id.
     */
    private String adminId;
    /**
     * Raw CourseTocParent list from CourseItemStore; it stays null when the store has nothing,
     * which is why the navigation, completion and tracking callbacks return early on null.
     */
    private List tocParents;
    private CourseTocAdapter2 adapter;
    /**
     * Flat display order used for navigation: each parent's own item followed by its children,
     * with happening-soon parents left out. Built once in onActivityCreated.
     */
    private final List items = new ArrayList<CourseTocItem>();
    /**
     * Item ids that may be opened while browsing a sample; an item outside this list is refused
     * with the no-preview toast.
     */
    private final ArrayList sampleSections = new ArrayList<String>();
    /**
     * sample switches to preview endpoints and turns off controlled flow and downloads;
     * itemPreview hides the list and closes the host activity after launching an item.
     */
    public boolean sample = false, itemPreview = false;
    private SessionUtility sessionUtility;
    private ProgressBar progressBar;
    private ApplicationLevel applicationLevel;
    private boolean controlledFlow;
    /**
     * itemDownloadable comes from the arguments, downloaded is forced false in sample mode, and
     * allowDiscussion only becomes true when the community and discussion flags all agree.
     */
    private boolean itemDownloadable, downloaded, allowDiscussion = false;
    private Context hostContext;
    /**
     * Held so that a new request can cancel the previous one before starting.
     */
    private AssessmentAttemptTask assessmentAttemptTask;
    private AssessmentMetaTask assessmentMetaTask;
    /**
     * Id of the PDF download enqueued by startDownload; -1 means none, and the completion receiver
     * ignores every broadcast whose id does not match.
     */
    private long downloadId = -1;
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadReceiver;
    private boolean allowWatermark = true;
    /**
     * Written by openPdf's background work or by the download receiver and read by openPdfPlayer
     * on the main thread, so they describe the most recently resolved PDF.
     */
    private String pdfPassword = "", pdfPath = "";
    private boolean pdfAllowWatermark = false;
    private Bundle fragmentArgs;
    /**
     * Created lazily by initDecryptManager the first time local content is needed, or up front
     * when the course is downloaded.
     */
    private CourseDecryptManager decryptManager;
    private boolean bookmarkSupport = false;
    /**
     * Page to open in the PDF player; it is only sent when greater than zero.
     */
    private int goToPage = 0;
    /**
     * Watch-time limits and the watched duration from the last video response; they are shared
     * across playVideo calls and reset to zero when a response lacks the limit keys.
     */
    private Double allowedWatchTime = 0.0, totalWatchTime = 0.0, criticalTimeSpent = 0.0;
    private Long watchedVideoDuration = 0L;
    private CourseDetailTask certificateTask;
    private CardView progressBarContainer;
    private TextView progressLabel;
    private LottieAnimationView animationView;
    /**
     * firstItemHappeningSoon records whether the first parent is a happening-soon entry; it
     * decides which parent is expanded and whether scrolling toggles the activity's floating
     * button.
     */
    private boolean discussionsEnabled = false, firstItemHappeningSoon = false;
    private CourseTocItem currentItem;
    /**
     * elapsedRealtime of the last accepted openCourseItem call, used for the one-second debounce.
     */
    private long lastClickTime = 0;
    private ToggleViewModel viewModel;
    /**
     * Null when the host is not a CourseTocActivity2; the code that calls into it assumes a
     * CourseTocActivity2 host.
     */
    private CourseTocActivity2 tocActivity;

    /**
     * Cancelling with cancel(true) keeps the earlier task's onPostExecute from running, so only
     * the latest tap on an assessment opens the quiz screen. The thread-pool executor lets it run
     * beside other AsyncTasks instead of waiting in the serial queue.
     */
    private void startAssessmentAttempt(CourseTocItem item, String index) {
        if (assessmentAttemptTask != null) {
            assessmentAttemptTask.cancel(true);
        }
        assessmentAttemptTask = new AssessmentAttemptTask(item, index);
        assessmentAttemptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Enqueues a PDF download with the platform DownloadManager and keeps its id for the receiver
     * from registerDownloadReceiver; a null or empty URL does nothing. The file lands under the
     * app's external files dir in .Download/<userId>/ as fileName plus ext, e.g. item p7 with
     * "_open_book.pdf" becomes p7_open_book.pdf.
     */
    private void startDownload(final String URL, final String title, String fileName, final String ext) {
        if (URL != null && !URL.isEmpty()) {
            Uri uri = Uri.parse(URL);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setDescription("").setTitle(title);

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // Only openPdf calls this method, so the MIME type is fixed to PDF.
            request.setMimeType("application/pdf");

            // DownloadManager throws IllegalStateException here when the external files directory
            // cannot be used; onPdfResult catches it and shows the storage error.
            request.setDestinationInExternalFilesDir(hostContext, ".Download/" + applicationLevel.getUserId(), fileName + ext);

            downloadManager = (DownloadManager) hostContext.getSystemService(Context.DOWNLOAD_SERVICE);

            // Overwriting downloadId means only the newest enqueued download is matched when
            // completion broadcasts arrive.
            downloadId = downloadManager.enqueue(request);
        }
    }

    /**
     * Same cancel-then-restart pattern as the assessment tasks; CourseDetailTask receives the
     * animation view along with the course id.
     */
    private void startCertificateDownload() {
        if (certificateTask != null) {
            certificateTask.cancel(true);
        }

        certificateTask = new CourseDetailTask(hostContext, courseId, animationView);
        certificateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Linear scan of the flat items list; returns the first item with that id, or null when there
     * is none, for example while items is still empty before setup.
     */
    private CourseTocItem findItemById(String id) {
        for (Object obj : items) {
            CourseTocItem item = (CourseTocItem) obj;
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Finds the id in the flat list and returns the first following item whose type is not exactly
     * "label". For items [A, B, L(label), D], next of B is D. Returns an empty string when the
     * list is empty, the id is missing, or only labels follow it.
     */
    private String nextItemId(String id) {
        if (items.size() < 1) {
            return "";
        }
        boolean flag = false;
        for (Object obj : items) {
            CourseTocItem item = (CourseTocItem) obj;
            if (!flag) {
                if (item.getId().equals(id)) {
                    flag = true;
                }
            } else {
                if (!item.getType().equals("label")) {
                    return item.getId();
                }
            }
        }
        return "";
    }

    /**
     * Unlike nextItemId this does not skip labels: it returns the entry just before the id, so
     * previous of D in [A, L(label), D] is L, which openCourseItem then ignores. The first entry
     * and an unknown id both give an empty string.
     */
    private String previousItemId(String id) {
        if (items.size() < 1) {
            return "";
        }
        CourseTocItem item0 = (CourseTocItem) items.get(0);
        if (item0.getId().equals(id)) {
            return "";
        }
        // Index 0 was handled above, so the backward walk stops at 1 and can always read i - 1.
        for (int i = items.size() - 1; i > 0; i--) {
            CourseTocItem item = (CourseTocItem) items.get(i);
            if (item.getId().equals(id)) {
                CourseTocItem item1 = (CourseTocItem) items.get(i - 1);
                return item1.getId();
            }
        }
        return "";
    }

    /**
     * Content-URI paths go through the document tree: the folder is looked up by courseId, then by
     * the first entry whose getName() contains courseId. Plain paths use the file system.
     */
    private void initDecryptManager() {
        // SAF path (content://)
        if (coursePath.startsWith("content")) {
            Uri safRoot = Uri.parse(coursePath);
            DocumentFile root = DocumentFile.fromTreeUri(hostContext, safRoot);
            DocumentFile courseFolder = root.findFile(courseId);
            if (courseFolder == null) {
                DocumentFile[] docs = root.listFiles();
                if (docs != null) {
                    for (DocumentFile doc : docs) {
                        if (doc.getName().contains(courseId)) {
                            courseFolder = root.findFile(doc.getName());
                            break;
                        }
                    }
                }
            }
            // courseFolder can still be null when neither the exact lookup nor the scan matched;
            // forDocument receives it as it is.
            decryptManager = CourseDecryptManager.forDocument(hostContext, courseId, courseFolder);
            return;
        }

        // Fallback: build path manually if missing
        if (coursePath.isEmpty()) {
            // Joins the stored download root, the user id and courseId with the platform
            // separator; e.g. root /r, user u1 and course c9 give /r/u1/c9.
            coursePath = sessionUtility.getDownloadPath("") + File.separator
                    + applicationLevel.getUserId() + File.separator + courseId;
        }

        // Plain file-system paths, including the one just built, go to forCourse.
        decryptManager = CourseDecryptManager.forCourse(courseId, coursePath);
    }

    /**
     * Compares against the first flat entry even if it is a label, matching how previousItemId
     * treats the head of the list.
     */
    private boolean isFirstItem(String id) {
        if (items.size() > 0) {
            CourseTocItem item = (CourseTocItem) items.get(0);
            return item.getId().equals(id);
        }
        return false;
    }

    /**
     * size() - 1 >= 0 is just a non-empty check; the last flat entry may be a child of the last
     * parent.
     */
    private boolean isLastItem(String id) {
        if (items.size() - 1 >= 0) {
            CourseTocItem item = (CourseTocItem) items.get(items.size() - 1);
            return item.getId().equals(id);
        }
        return false;
    }

    /**
     * Observer for the shared toggle: null or false is ignored, true re-expands the first parent
     * when it is happening soon and scrolls the list back to the top.
     */
    private void resetScrollIfReady(Boolean ready) {
        if (ready != null && ready) {
            if (firstItemHappeningSoon) adapter.expandParent((CourseTocParent) tocParents.get(0));
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The dialog is dismissed before asking, and the request goes through the host activity with
     * the given request code, so the grant result is delivered to the activity rather than to this
     * fragment.
     */
    private void requestPermissionsFromDialog(String[] permissions, int requestCode, DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
    }

    /**
     * Used when assessments are opened offline for a downloaded or sdcard course; it cancels any
     * earlier meta fetch first.
     */
    private void startAssessmentMetaFetch(CourseTocItem item, String index) {
        if (assessmentMetaTask != null) {
            assessmentMetaTask.cancel(true);
        }
        assessmentMetaTask = new AssessmentMetaTask(item, index);
        assessmentMetaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The ViewModel is taken from the activity's provider, so anything in the same activity that
     * changes the toggle reaches resetScrollIfReady here.
     */
    private void observeViewModel() {
        // With the view as owner, updates stop when the view is destroyed.
        viewModel.getToggle().observe(getViewLifecycleOwner(), this::resetScrollIfReady);
    }

    /**
     * Builds the QuizOverviewActivity intent from values gathered by the three assessment tasks.
     * Counts and limits go in as strings, while start and end times, remaining attempts and
     * attempt count stay numeric. Nothing starts when the host activity is finishing; hostContext
     * is cast to Activity for that check.
     */
    private void openQuizActivity(String title, String itemId, String index, boolean isCompleted, String instruction, String otherInstruction, boolean showInstruction, int noOfQuestion, int timeLimit, String allowedAttempts, int totalMarks, String quizTemplateType, String quizState, String quizType, long startTime, long endTime, int remainingAttempts, String postSubmitMessage, Double passingPercentage, int attempts) {
        if (!((Activity) hostContext).isFinishing()) {
            Intent intent = new Intent(hostContext, QuizOverviewActivity.class);
            intent.putExtra("TITLE", title);
            intent.putExtra("ITEM_ID", itemId);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", courseType);
            intent.putExtra("IS_DOWNLOADED", downloaded);
            intent.putExtra("SOLUTION_MODE", false);
            intent.putExtra("IS_CONTROLLED_FLOW", controlledFlow);
            intent.putExtra("IS_COMPLETED", isCompleted);
            intent.putExtra("INDEX", index);
            intent.putExtra("ASSESSMENT_INSTRUCTION", instruction);
            intent.putExtra("ASSESSMENT_OTHER_INSTRUCTION", otherInstruction);
            intent.putExtra("SHOW_DEFAULT_INSTRUCTIONS", showInstruction);
            intent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
            intent.putExtra("IS_SAMPLE", sample);
            intent.putExtra("TOTAL_QUESTIONS", String.valueOf(noOfQuestion));
            intent.putExtra("TOTAL_MARKS", String.valueOf(totalMarks));
            if (allowedAttempts.equals("-1"))
                intent.putExtra("TOTAL_ATTEMPTS", "-1");
            else
                intent.putExtra("TOTAL_ATTEMPTS", allowedAttempts);
            intent.putExtra("TOTAL_TIME", String.valueOf(timeLimit));
            intent.putExtra("TEMPLATE_TYPE", quizTemplateType);
            intent.putExtra("QUIZ_STATE", quizState);
            intent.putExtra("QUIZ_TYPE", quizType);
            intent.putExtra("START_TIME", startTime);
            intent.putExtra("END_TIME", endTime);
            intent.putExtra("REMAINING_ATTEMPT", remainingAttempts);
            intent.putExtra("POST_SUBMIT_MSG", postSubmitMessage);
            intent.putExtra("PASSING_PERCENTAGE", passingPercentage);
            intent.putExtra("ATTEMPT_COUNT", attempts);
            startActivity(intent);

            // In item preview the host activity is closed after the quiz screen starts, as the
            // other launchers in this class do.
            if (itemPreview) getActivity().finish();
        }
    }

    /**
     * Runs once during setup, before the adapter is built, and only ever unlocks. The first pass
     * unlocks the first openable entry: the first non-label child of the first label parent that
     * has one, or the first non-label parent, whichever comes first. Happening-soon parents are
     * skipped, and a label parent whose children are all labels does not stop the search.
     */
    private void unlockFirstItems() {
        //unlock first module
        boolean flag = false;
        for (int i = 0; i < tocParents.size(); i++) {
            CourseTocParent tocParent = (CourseTocParent) tocParents.get(i);
            if (tocParent.getItem().isHappeningSoon()) continue;

            CourseTocItem item = tocParent.getItem();
            String type = item.getType();
            // Example: parents [L1 label with only label children, L2 label with children v1, v2]
            // unlock v1; if L2 were a video item itself, L2 would be unlocked instead.
            if (type.equalsIgnoreCase("label")) {
                if (tocParent.getChildList().size() > 0) {
                    for (CourseTocItem child : tocParent.getChildList()) {
                        String childType = child.getType();
                        if (!childType.equalsIgnoreCase("label")) {
                            child.setLocked2(false);
                            flag = true;
                            break;
                        }
                    }
                    if (flag) break;
                }
            } else {
                item.setLocked2(false);
                break;
            }
        }


        // The second pass only runs under controlled flow, where items open in order.
        if (!controlledFlow) {
            return;
        }

        // Finds the first unfinished entry: it looks inside label or completed parents for the
        // first non-label child not yet completed, or stops at the first incomplete non-label
        // parent. For [A done with children a1 done, a2 open; B] it unlocks a2 and stops. A
        // completed parent with no matching child lets the search move on to the next parent.
        boolean flag2 = false;
        for (int i = 0; i < tocParents.size(); i++) {
            CourseTocParent tocParent = (CourseTocParent) tocParents.get(i);
            if (tocParent.getItem().isHappeningSoon()) continue;

            CourseTocItem parent = tocParent.getItem();
            String itemType = parent.getType();
            if (itemType.equalsIgnoreCase("label") || parent.isCompleted()) {
                if (tocParent.getChildList().size() > 0) {
                    for (CourseTocItem child : tocParent.getChildList()) {
                        String childType = child.getType();
                        if (!childType.equalsIgnoreCase("label") && !child.isCompleted()) {
                            child.setLocked2(false);
                            flag2 = true;
                            break;
                        }
                    }
                    if (flag2) break;
                }
            } else {
                parent.setLocked2(false);
                break;
            }
        }

    }

    /**
     * Only active when the first parent is happening soon: the activity's floating button shows
     * while row 0 is the first visible row and hides once it scrolls out. layoutManager is read at
     * scroll time, after onActivityCreated has set it.
     */
    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (firstItemHappeningSoon) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItem >= 1) {
                        tocActivity.setFloatingButtonVisible(false);
                    } else {
                        tocActivity.setFloatingButtonVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Each of these three toasts looks up a localized string by resource id, passing the key name
     * as well to getLocalizedString.
     */
    private void showLockedItemToast() {
        Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.locked_item_msg, "locked_item_msg"), Toast.LENGTH_LONG).show();
    }

    /**
     * Shown for a locked item outside controlled flow, which openCourseItem treats as an unmet
     * prerequisite.
     */
    private void showPrerequisiteToast() {
        Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.prerequisite_item_msg, "prerequisite_item_msg"), Toast.LENGTH_LONG).show();
    }

    /**
     * Shown in sample mode for items outside sampleSections and for live, live-test and discussion
     * types.
     */
    private void showNoPreviewToast() {
        Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.no_preview_msg, "no_preview_msg"),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves how to play a video or audio item in a background task, then starts the matching
     * player. doInBackground returns either a status ("Auth token do not match", "false",
     * "no_internet", "underProcess", "not_completed", "not_availabe"), a media type, or for
     * youtube items the link itself; onResult maps that string to a player.
     */
    private void playVideo(CourseTocItem item, String index) {
        final String ITEM_ID = item.getId();
        String itemDownloadStatus = item.getDownloadStatus();
        // In item preview the item's own download status is replaced with "NONE", so only the
        // course-level downloaded flag can select local playback.
        final String downloadStatus = itemPreview ? "NONE" : itemDownloadStatus;
        final String videoType = item.getVideoType();
        final String type = item.getType();

        new AsyncTask<Void, Void, String>() {
            // These fields are written in doInBackground and read in onResult; AsyncTask makes the
            // background writes visible to onPostExecute on the main thread.
            private String videoUrl = "", vimeoHParam = "", description = "", sproutVideoFiles = "";
            boolean isVimeoHls = false, isLink = false;
            JSONArray captions = null;

            private String startDate, endDate;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... v) {
                // Local path: only for uploaded videos and audio when the course or the item is
                // downloaded. The server is still asked when online so availability and the
                // watched duration stay current, but any failure there is swallowed and playback
                // falls back to the local copy.
                if ((downloaded || downloadStatus.equalsIgnoreCase("DOWNLOADED")) && ((videoType != null && videoType.equals("upload")) || type.equals("audio"))) {
                    if (AppUtils.isNetworkAvailable(hostContext)) {
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("apiVersion", "2");

                            // Authenticated request with apiVersion 2, the same call the streaming
                            // path makes for non-sample courses.
                            ApiResponse response = ApiClient.get("courses/" + courseId + "/videos/" + ITEM_ID + "/get", params, true);
                            if (response.getStatusCode() == 200) {
                                JSONObject obj = new JSONObject(response.getBody());
                                watchedVideoDuration = obj.optLong("watchedVideoDuration", 0L);
                                JSONObject resource = new JSONObject(response.getBody()).getJSONObject("galridex:resource");
                                // Rewrites the cached resource JSON under the storage root at
                                // <userId>/<courseId>/<itemId>.json with the fresh server copy.
                                File file = new File(CourseStorage.getStorageRoot(hostContext) + "/" + applicationLevel.getUserId() + "/" + courseId, ITEM_ID + ".json");
                                FileUtils.writeStringToFile(file, resource.toString());

                                // A time-based resource with isAvailable explicitly false is
                                // blocked: start and end are formatted for the alert and
                                // "not_availabe" is returned. A missing isAvailable flag counts as
                                // available.
                                if (resource.has("galridex:availability") && resource.getString("galridex:availability").equalsIgnoreCase("timebased") && !resource.optBoolean("galridex:isAvailable", true)) {
                                    startDate = AppUtils.formatDate(resource.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");

                                    endDate = AppUtils.formatDate(resource.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");

                                    return "not_availabe";
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // Offline, the item's stored JSON is decrypted and the same availability
                        // test applied; a decryption or parse error is ignored and playback
                        // continues.
                        if (decryptManager == null) {
                            initDecryptManager();
                        }

                        try {
                            JSONObject obj = new JSONObject(decryptManager.decryptItem(ITEM_ID));
                            if (obj.has("galridex:availability") && obj.getString("galridex:availability").equalsIgnoreCase("timebased") && !obj.optBoolean("galridex:isAvailable", true)) {
                                startDate = AppUtils.formatDate(obj.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");

                                endDate = AppUtils.formatDate(obj.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");

                                return "not_availabe";
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Both results make onResult play the local URI from decryptManager instead of
                    // streaming.
                    if (type.equalsIgnoreCase("audio")) {
                        return type;
                    } else {
                        return "upload";
                    }
                }

                if (AppUtils.isNetworkAvailable(hostContext)) {
                    // Starts with an empty body and the default code so that, if the request
                    // throws, the checks below still read a non-null response instead of failing.
                    ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                    Map<String, String> params = new HashMap<>();

                    try {
                        // Sample courses use the preview endpoint without the auth token; other
                        // courses send apiVersion 2 and authenticate.
                        if (sample) {
                            response = ApiClient.get("preview/courses/" + courseId + "/videos/" + ITEM_ID + "/get", params, false);
                        } else {
                            params.put("apiVersion", "2");
                            response = ApiClient.get("courses/" + courseId + "/videos/" + ITEM_ID + "/get", params, true);
                        }

                    } catch (final IllegalStateException e1) {
                        e1.printStackTrace();
                    } catch (final IOException e1) {
                        e1.printStackTrace();
                    }


                    // A token mismatch is reported as an exact body text and is checked before the
                    // status code.
                    if (response.getBody().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    } else if (response.getStatusCode() == 200) {
                        // This local type shadows the outer one and starts empty, so a JSON error
                        // or an unhandled resource type returns an empty string, which onResult
                        // matches to no branch and only hides the progress bar.
                        String type = "";
                        try {

                            JSONObject jsonObject = new JSONObject(response.getBody());
                            JSONObject resource = jsonObject.getJSONObject("galridex:resource");

                            watchedVideoDuration = jsonObject.optLong("watchedVideoDuration", 0L);
                            if (resource.has("galridex:availability") && resource.getString("galridex:availability").equalsIgnoreCase("timebased") && !resource.optBoolean("galridex:isAvailable", true)) {
                                startDate = AppUtils.formatDate(resource.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");

                                endDate = AppUtils.formatDate(resource.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");

                                return "not_availabe";
                            }
                            // Watch-time limits apply only when all three keys are present;
                            // otherwise they are zeroed so values left from an earlier item are
                            // not sent with this one.
                            if (resource.has("learnerTimeConsumption") && jsonObject.has("timeSpent") && jsonObject.has("criticalTimeSpent")) {
                                allowedWatchTime = resource.getDouble("learnerTimeConsumption");
                                totalWatchTime = jsonObject.getDouble("timeSpent");
                                criticalTimeSpent = jsonObject.getDouble("criticalTimeSpent");
                            } else {
                                allowedWatchTime = 0.0;
                                totalWatchTime = 0.0;
                                criticalTimeSpent = 0.0;
                            }

                            // Watermarking stays on unless the resource turns it off.
                            allowWatermark = resource.optBoolean("galridex:allowWatermark", true);

                            // Processing state is checked first; a missing completed flag counts
                            // as completed, so only an explicit false yields "not_completed".
                            if (resource.optBoolean("galridex:underProcess", false)) {
                                return "underProcess";
                            } else if (!resource.optBoolean("galridex:completed", true)) {
                                return "not_completed";
                            }

                            description = resource.optString("galridex:description", "");

                            type = resource.getString("galridex:type");
                            // Makes sure one caption track is marked default: if none is, the
                            // first gets default true. Example: three tracks with no default flag
                            // end up with track 0 as default.
                            if (type.equalsIgnoreCase("upload") && resource.has("captions")) {
                                captions = resource.getJSONArray("captions");
                                boolean defaultFound = false;
                                for (byte i = 0; i < captions.length(); i++) {
                                    JSONObject obj = captions.getJSONObject(i);
                                    if (obj.optBoolean("default", false)) {
                                        defaultFound = true;
                                        break;
                                    }
                                }
                                if (!defaultFound && captions.length() > 0) {
                                    captions.getJSONObject(0).put("default", true);
                                }
                            }

                            // An uploaded video with an online link keeps that link in videoUrl;
                            // onResult plays it only when it is a youtube link. An upload without
                            // one falls through and returns "upload" with an empty videoUrl, which
                            // onResult turns into the HLS stream URL.
                            if (type.equalsIgnoreCase("upload") && resource.has("galridex:uploadVideoOnlineLink")) {
                                videoUrl = resource.getString("galridex:uploadVideoOnlineLink");
                                return type;
                            } else if (type.equalsIgnoreCase("embedCode")) {
                                videoUrl = resource.getString("galridex:link");
                                return type;
                            } else if (type.equalsIgnoreCase("sproutvideo")) {
                                // The sprout file list arrives encrypted and is decrypted by a
                                // fresh CourseDecryptManager into a JSON object mapping quality
                                // names to URLs; without it the plain link is used.
                                if (resource.has("galridex:videoFiles")) {
                                    CourseDecryptManager cdm = new CourseDecryptManager();
                                    sproutVideoFiles = cdm.decrypt(resource.getString("galridex:videoFiles"));
                                    return type;
                                } else {
                                    videoUrl = resource.getString("galridex:sproutvideoLink");
                                    return type;
                                }
                            } else if (type.equals("audio")) {
                                return "audio";
                            } else if (type.equals("vimeo")) {
                                // A vimeo item with an HLS URL is decrypted and played in
                                // ExoPlayerActivity. Otherwise the vimeo id plus the hparam value
                                // is used when hparam is non-empty, or else the last path segment
                                // of the link with any trailing slash removed, e.g. "a/b/123/"
                                // gives "123". With neither key the type is returned with an empty
                                // videoUrl.
                                if (resource.has("galridex:hlsUrl")) {
                                    CourseDecryptManager cdm = new CourseDecryptManager();
                                    videoUrl = cdm.decrypt(resource.getString("galridex:hlsUrl"));
                                    isVimeoHls = true;
                                    return type;
                                } else if (resource.has("galridex:vimeoLink")) {
                                    isVimeoHls = false;
                                    if (resource.has("galridex:hparam") && !TextUtils.isEmpty(resource.optString("galridex:hparam"))) {
                                        videoUrl = resource.getString("galridex:vimeoId");
                                        vimeoHParam = resource.getString("galridex:hparam");
                                    } else {
                                        videoUrl = resource.getString("galridex:vimeoLink");
                                        if (videoUrl.charAt(videoUrl.length() - 1) == '/') {
                                            videoUrl = videoUrl.substring(0, videoUrl.length() - 1);
                                        }
                                        videoUrl = videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
                                    }
                                }
                                return type;
                            } else if (type.equals("youtube")) {
                                // For youtube the link itself becomes the result; onResult
                                // recognizes it by the substring check and extracts the id.
                                JSONObject jobj = new JSONObject(response.getBody());
                                return jobj.getJSONObject("galridex:resource").getString("galridex:youtubeLink");
                            } else if (type.equals("link")) {
                                type = "link";
                                JSONObject jobj = new JSONObject(response.getBody());
                                videoUrl = jobj.getJSONObject("galridex:resource").getString("galridex:link");
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                        return type;
                    } else {
                        // Any status other than 200, once the token message is ruled out, becomes
                        // the generic error.
                        return "false";
                    }
                } else {
                    return "no_internet";
                }
            }

            @Override
            protected void onPostExecute(String type) {
                onResult(type);
            }

            protected void onResult(String type) {
                // Skips all UI work once the fragment is detached, since startActivity and
                // getActivity need an attached fragment.
                if (isAdded() && getActivity() != null) {
                    if (type.equals("Auth token do not match")) {
                        // On a token mismatch the shared handler runs and the host activity is
                        // closed.
                        this.cancel(true);
                        AppUtils.handleAuthTokenMismatch(hostContext);
                        getActivity().finish();
                    } else if (type.equals("false")) {
                        Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    } else if (type.equals("no_internet")) {
                        Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    } else if (type.equals("underProcess")) {
                        Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.video_in_process_error, "video_in_process_error"), Toast.LENGTH_LONG).show();
                    } else if (type.equals("not_completed")) {
                        Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.video_processing_failed_error, "video_processing_failed_error"), Toast.LENGTH_LONG).show();
                    } else if (type.equals("not_availabe")) {
                        // Hides the progress card and shows the availability window with the dates
                        // computed in doInBackground.
                        progressBarContainer.setVisibility(View.GONE);
                        String message = applicationLevel.getFormattedLocalizedString(R.string.item_availability_alert, "item_availability_alert", startDate, endDate);
                        AlertDialog.Builder alert = new AlertDialog.Builder(hostContext).setMessage(message)
                                .setCancelable(true).setPositiveButton(applicationLevel.getLocalizedString(R.string.ok, "ok"), (dialog, whichButton) -> dialog.dismiss());
                        alert.show();
                    } else if (type.equals("audio")) {
                        // The third argument marks audio. The download flag passed on is true only
                        // when the item itself is downloaded, not when only the course-level flag
                        // is set.
                        if (downloaded || downloadStatus.equalsIgnoreCase("DOWNLOADED")) {
                            if (decryptManager == null) {
                                initDecryptManager();
                            }
                            launchPlayer(decryptManager.getVideoUri(ITEM_ID), downloadStatus.equalsIgnoreCase("DOWNLOADED"), true);
                        } else {
                            // No audio path in doInBackground sets videoUrl, so online audio
                            // always streams from the HLS index URL: the preview URL with orgId
                            // for sample courses, otherwise one carrying session, user and
                            // organisation ids.
                            if (videoUrl.isEmpty()) {
                                Uri videoUri = sample ? Uri.parse(ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "v1/preview/courses/" + courseId + "/videos/" + ITEM_ID + "/index.m3u8?orgId=" + applicationLevel.getOrganisationId() + "&mobile=mobile&os=android")
                                        : Uri.parse(ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "v1/courses/" + courseId + "/videos/" + ITEM_ID + "/index.m3u8?authToken=" + applicationLevel.getSessionId() + "&userId=" + applicationLevel.getUserId() + "&orgId=" + applicationLevel.getOrganisationId() + "&mobile=mobile&os=android");
                                launchPlayer(videoUri, false, true);
                            }
                        }
                    } else if (type.equals("sproutvideo")) {
                        // Prefers the "360p" entry and otherwise takes the first key of the map;
                        // the whole map is passed on. A JSON error here is ignored and no player
                        // opens.
                        if (!sproutVideoFiles.isEmpty()) {
                            try {
                                JSONObject obj = new JSONObject(sproutVideoFiles);
                                if (obj.has("360p")) {
                                    launchSproutPlayer("360p", Uri.parse(obj.getString("360p")), false, sproutVideoFiles);
                                } else {
                                    Iterator iterator = obj.keys();
                                    String key = (String) iterator.next();
                                    launchSproutPlayer(key, Uri.parse(obj.getString(key)), false, sproutVideoFiles);
                                }
                            } catch (JSONException ignored) {
                            }

                        } else {
                            // Without a file map the sprout link goes to YouTubePlayerActivity
                            // with the sproutvideo type.
                            if (!videoUrl.isEmpty()) launchYouTube(videoUrl, type);
                        }
                    } else if (type.equals("embedCode")) {
                        launchYouTube(videoUrl, type);
                    } else if (type.equals("vimeo")) {
                        // HLS vimeo plays in ExoPlayerActivity; otherwise the id and hparam go to
                        // YouTubePlayerActivity.
                        if (isVimeoHls) launchPlayer(Uri.parse(videoUrl), false, false);
                        else launchYouTube(videoUrl, type);
                    } else if (type.equals("link")) {
                        isLink = true;
                        launchPlayer(Uri.parse(videoUrl), false, false);
                    } else if (type.equals("upload")) {
                        // Same local-or-stream choice as audio, with the audio flag off. A
                        // non-empty videoUrl here is the upload's online link and is only launched
                        // when it points to youtube.
                        if (downloaded || downloadStatus.equalsIgnoreCase("DOWNLOADED")) {
                            if (decryptManager == null) {
                                initDecryptManager();
                            }
                            launchPlayer(decryptManager.getVideoUri(ITEM_ID), downloadStatus.equalsIgnoreCase("DOWNLOADED"), false);
                        } else {
                            if (videoUrl.isEmpty()) {
                                Uri videoUri = sample ? Uri.parse(ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "v1/preview/courses/" + courseId + "/videos/" + ITEM_ID + "/index.m3u8?orgId=" + applicationLevel.getOrganisationId() + "&mobile=mobile&os=android")
                                        : Uri.parse(ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "v1/courses/" + courseId + "/videos/" + ITEM_ID + "/index.m3u8?authToken=" + applicationLevel.getSessionId() + "&userId=" + applicationLevel.getUserId() + "&orgId=" + applicationLevel.getOrganisationId() + "&mobile=mobile&os=android");
                                launchPlayer(videoUri, false, false);
                            } else {
                                if (videoUrl.contains("youtube") || videoUrl.contains("youtu")) {
                                    final String youtubeId = AppUtils.extractYoutubeId(videoUrl);
                                    launchYouTube2(youtubeId, "youtube");
                                }
                            }
                        }
                    } else if (type.contains("youtube") || type.contains("youtu")) {
                        final String youtubeId = AppUtils.extractYoutubeId(type);
                        launchYouTube2(youtubeId, "youtube");
                    }
                    // Hidden after every branch; the not_availabe branch also hides the card.
                    progressBar.setVisibility(View.GONE);
                }
            }

            // Shared extras for every ExoPlayerActivity launch, taken from the item, the fragment
            // flags and the watch-time fields. It also registers the item with DownloadTracker
            // together with the description, so that tracking call happens each time an intent is
            // built.
            Intent buildIntent(Uri u, boolean isDownload) {
                Intent i = new Intent(hostContext, ExoPlayerActivity.class);
                i.setData(u);

                i.putExtra("FORCE_VIDEO_COMPLETION", item.isForceVideoCompletion());
                i.putExtra("IS_DOWNLOADED", downloaded);
                i.putExtra("INDEX", index);
                i.putExtra("COURSE_NAME", courseName);
                i.putExtra("MODULE_NAME", item.getParentName());
                i.putExtra("IS_COMPLETED", item.isCompleted());
                i.putExtra("COURSE_ID", courseId);
                i.putExtra("COURSE_TYPE", courseType);
                i.putExtra("SEEK_TO", item.getVideoSeekPosition());
                i.putExtra("ITEM_TITLE", item.getTitle());
                i.putExtra("IS_SAMPLE", sample);
                i.putExtra("ALLOW_DISCUSSION", allowDiscussion);
                i.putExtra("ALLOW_WATER_MARK", allowWatermark);
                i.putExtra("ITEM_ID", ITEM_ID);
                i.putExtra("VIDEO_DURATION", item.getVideoDuration());
                i.putExtra("IS_ITEM_DOWNLOADED", isDownload);
                i.putExtra("IS_ITEM_DOWNLOADABLE", itemDownloadable);
                i.putExtra("TOTAL_WATCH_TIME", totalWatchTime);
                i.putExtra("ALLOWED_WATCH_TIME", allowedWatchTime);
                i.putExtra("CRITICAL_TIME_SPENT", criticalTimeSpent);
                i.putExtra("WATCHED_VIDEO_DURATION", watchedVideoDuration);
                DownloadTracker downloadTracker = DownloadTracker.getInstance();
                downloadTracker.track(ITEM_ID, courseId, description);
                return i;
            }

            // A null URI shows the generic error instead of starting the player. Captions are
            // attached only when the upload response supplied them.
            void launchPlayer(Uri u, boolean isDownload, boolean isAudio) {
                if (u == null) {
                    Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = buildIntent(u, isDownload);
                i.putExtra("IS_AUDIO", isAudio);
                i.putExtra("IS_LINK", isLink);
                if (captions != null) {
                    i.putExtra("CAPTIONS", captions.toString());
                }

                // The intent names its component explicitly, so this action does not pick the
                // activity.
                i.setAction("com.google.android.exoplayer.demo.action.VIEW");
                startActivity(i);
                if (itemPreview) getActivity().finish();
            }

            // Carries the full quality map and the chosen key alongside the picked URL.
            void launchSproutPlayer(String k, Uri u, boolean isDownload, String vfiles) {
                Intent i = buildIntent(u, isDownload);
                i.putExtra("VIDEO_FILES", vfiles);
                i.putExtra("KEY", k);
                i.setAction("com.google.android.exoplayer.demo.action.VIEW");
                startActivity(i);
                if (itemPreview) getActivity().finish();
            }

            // Used for embedCode, non-HLS vimeo and linked sprout videos; ITEM_TYPE tells the
            // player which, and VIMEO_H_PARAM is only non-empty for vimeo with an hparam.
            void launchYouTube(String vid, String ytype) {
                Intent intent = new Intent(hostContext, YouTubePlayerActivity.class);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_ID", ITEM_ID);
                intent.putExtra("VIMEO_H_PARAM", vimeoHParam);
                intent.putExtra("VIDEO_ID", vid);
                intent.putExtra("ITEM_TYPE", ytype);
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_DOWNLOADED", downloaded);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("IS_SAMPLE", sample);
                intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
                intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
                DownloadTracker downloadTracker = DownloadTracker.getInstance();
                downloadTracker.track(ITEM_ID, courseId, description);
                startActivity(intent);
                if (itemPreview) getActivity().finish();
            }

            // Used for youtube ids only; unlike launchYouTube it sends no hparam.
            void launchYouTube2(String vid, String ytype) {
                Intent intent = new Intent(hostContext, YouTubePlayerActivity2.class);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_ID", ITEM_ID);
                intent.putExtra("VIDEO_ID", vid);
                intent.putExtra("ITEM_TYPE", ytype);
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_DOWNLOADED", downloaded);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("IS_SAMPLE", sample);
                intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
                intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
                DownloadTracker downloadTracker = DownloadTracker.getInstance();
                downloadTracker.track(ITEM_ID, courseId, description);
                startActivity(intent);
                if (itemPreview) getActivity().finish();
            }
        }.execute((Void) null, null, null);
    }

    /**
     * Fetches a live class or its recording and chooses the screen from the resource type.
     * doInBackground sets flags such as isYoutubeLive or isZoom and returns "true", "false",
     * "no_internet" or the token-mismatch text; onPostExecute then checks those flags in a fixed
     * order. Offline, only a cached recording can be opened.
     */
    private void openLiveClass(CourseTocItem item, String index, String LIVE_CLASS_ID, String title, boolean isRecording, boolean isCompleted) {
        new AsyncTask<Void, Void, String>() {
            String url, downloadNotesUrl;
            String chatToken;
            boolean userBlockedForChat = false;
            String liveClassTitle;
            long groupChatMessageLimit, privateChatMessageLimit;
            long timeToLive = 0;
            String preLiveMessage, courseAssetType, postLiveMessage, preferredResolution;
            String startDate, harvestPath;
            String recordingId, liveRecordingId;
            String zoomMeetingId, zoomPassword, jwtToken, sdkKey, sdkSecret;
            boolean zoomHideParticipants = false;
            boolean isGraphyLiveStream = false, chatEnabled = true, privateChatEnabled = true, isLive = false, streamEnded = false, showRecording = false;
            boolean isZoom = false,isGraphyLiveV2=false;

            boolean isGraphyLive = false, isGalridexZoom = false;
            boolean isYoutubeLive = false, chatSupport = true, isYoutubePlayer = false;
            boolean showRecording2 = false;
            boolean recordingAvailableSoon = true;
            String GRAPHY_LIVE_STREAM_URL, GRAPHY_LIVE_PUBLISHER_URL, SESSION_UID, CLX_TOKEN, DYTE_AUTH_TOKEN;
            boolean isCustomLive = false;

            @Override
            protected String doInBackground(Void... v) {

                if (AppUtils.isNetworkAvailable(hostContext)) {

                    Map<String, String> params = new HashMap<>();
                    params.put("chatToken", "true");
                    try {
                        ApiResponse response;
                        // Recordings and live classes use different endpoints; chatToken=true is
                        // sent with both.
                        if (isRecording) {
                            response = ApiClient.get("courses/" + courseId + "/" + "liveclassrecordings" + "/" + LIVE_CLASS_ID + "/get", params, true);
                        } else {
                            response = ApiClient.get("v1/courses/" + courseId + "/" + "liveclasses" + "/" + LIVE_CLASS_ID + "/get", params, true);}


                        if (response.getBody().equals("Auth token do not match")) {
                            return "Auth token do not match";
                        } else if (response.getStatusCode() == 200) {
                            JSONObject jobj;
                            List<String> usersList = new ArrayList<>();
                            JSONObject obj2 = new JSONObject(response.getBody());
                            // Collects the blocked user ids, marks userBlockedForChat when the
                            // current user id matches after trimming both, and stores the list in
                            // SessionUtility.
                            if (obj2.has("blockedUsers")) {
                                JSONArray blockedUsers = obj2.getJSONArray("blockedUsers");
                                for (int i = 0; i < blockedUsers.length(); i++) {
                                    String userId = blockedUsers.getString(i);
                                    usersList.add(userId);

                                    ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
                                    String currentUserId = applicationLevel.getUserId();

                                    if (userId.trim().equals(currentUserId.trim())) {
                                         userBlockedForChat = true;
                                    }

                                }

                                SessionUtility.getInstance(getContext()).setBlockedUserIds(usersList);
                            }
                            // Required keys are read with getJSONObject, so a response missing the
                            // resource or the from object throws and is reported as "false" by the
                            // catch below.
                            jobj = obj2.getJSONObject("galridex:resource");
                            watchedVideoDuration = obj2.optLong("watchedVideoDuration", 0L);
                            liveClassTitle = jobj.optString("galridex:title", "");
                            chatToken = obj2.optString("chatToken", "");
                            if (jobj.has("galridex:chatEnabled")) chatEnabled = jobj.optBoolean("galridex:chatEnabled", true);
                            if (jobj.has("galridex:privateChatEnabled")) privateChatEnabled = jobj.optBoolean("galridex:privateChatEnabled", true);
                            // Defaults of 500 public and 100 private messages apply when the
                            // response has no limits.
                            groupChatMessageLimit = obj2.optInt("chatLimitPublic", 500);
                            privateChatMessageLimit = obj2.optInt("chatLimitPrivate", 100);
                            JSONObject from = obj2.getJSONObject("from");
                            adminId = from.optString("createdBy", "");
                            downloadNotesUrl = jobj.optString("galridex:whiteboardPDFLink", "");
                            // A recording is always treated as ended and shown as a recording page
                            // on the organisation domain, with session, user and organisation ids
                            // in the query. The live class id read from the resource goes into
                            // that path.
                            if (isRecording) {
                                recordingId = LIVE_CLASS_ID;
                                liveRecordingId = jobj.optString("galridex:liveclassId", "");
                                showRecording = true;
                                streamEnded = true;
                                preLiveMessage = "";
                                courseAssetType = "";
                                postLiveMessage = "";
                                String domain = "https://".concat(sessionUtility.getOrgDomainName()) + "/readerapi/";
                                url = domain + "courses/" + courseId + "/liveclasses/" + liveRecordingId + "/recordings/" + recordingId + "/index.html?authToken=" + applicationLevel.getSessionId() + "&userId=" + applicationLevel.getUserId() + "&orgId=" + applicationLevel.getOrganisationId() + "&mobile=mobile";
                            } else {

                                // timeToLive comes from the server's secondsTillLive, and the
                                // start time is formatted for display.
                                streamEnded = jobj.optBoolean("galridex:streamEnded", false);
                                recordingId = jobj.optString("galridex:recordingId", "");
                                timeToLive = obj2.optLong("secondsTillLive", 0);
                                courseAssetType=jobj.optString("galridex:type","");
                                preLiveMessage = jobj.optString("galridex:preClassMessage", applicationLevel.getLocalizedString(R.string.pre_live_class_message, "pre_live_class_message"));
                                postLiveMessage = jobj.optString("galridex:postClassMessage", applicationLevel.getLocalizedString(R.string.post_live_class_message, "post_live_class_message"));
                                startDate = AppUtils.formatDate(jobj.optLong("galridex:startTime", 0), "dd MMMM yyyy HH:mm");
                                isLive = jobj.optBoolean("galridex:isLive",false);
                                // Version 1 recordings of an ended class are shown in the
                                // recording view; recordingAvailableSoon follows the
                                // under-progress flag and defaults to true.
                                if (streamEnded && jobj.optBoolean("galridex:showRecording", true) && !recordingId.isEmpty() && jobj.has("galridex:recordingVersion") && jobj.getInt("galridex:recordingVersion") == 1) {
                                    showRecording2 = true;
                                    recordingAvailableSoon = jobj.optBoolean("galridex:recordingUnderProgress", true);
                                    liveRecordingId = jobj.optString("galridex:recordingId", "");
                                }
                                // For an ended stream-type class the recording source is picked in
                                // order: a completed recording by id, then a harvest path, else
                                // the recording is marked as coming later. Nothing is chosen when
                                // showRecording is false.
                                if (streamEnded && jobj.optString("galridex:type", "").equalsIgnoreCase("graphylivestream")) {
                                    isGraphyLiveStream = true;
                                    url = jobj.optString("galridex:streamUrl", "");
                                    boolean show = jobj.optBoolean("galridex:showRecording", true);
                                    String harvest = jobj.optString("galridex:harvestPath", "");
                                    boolean recordingCompleted = jobj.optBoolean("galridex:recordingCompleted", false);

                                    if (show) {
                                        if (!TextUtils.isEmpty(recordingId) && recordingCompleted) {
                                            showRecording2 = true;
                                             recordingAvailableSoon = false;
                                            harvestPath = "";
                                            liveRecordingId = jobj.optString("galridex:recordingId", "");
                                        } else if (!TextUtils.isEmpty(harvest)) {
                                            harvestPath = harvest;
                                            liveRecordingId = "";
                                             recordingAvailableSoon = false;
                                            showRecording2 = true;
                                        } else recordingAvailableSoon = true;
                                    }
                                    return "true";
                                } else if (jobj.optString("galridex:type", "").equalsIgnoreCase("youtubelive")) {
                                    isYoutubeLive = true;
                                    isYoutubePlayer = jobj.optString("galridex:player", "").equalsIgnoreCase("youtube") ? true : false;
                                    chatSupport = jobj.optBoolean("galridex:chatSupport");
                                    url = jobj.optString("galridex:link", "");
                                    return "true";
                                } else if (jobj.optString("galridex:type", "").equalsIgnoreCase("graphylive")) {
                                    isGraphyLive = true;
                                    GRAPHY_LIVE_STREAM_URL = jobj.optString("galridex:clxExternalStreamURL", "");
                                    GRAPHY_LIVE_PUBLISHER_URL = jobj.optString("galridex:clxExternalPublisherURL", "");
                                    SESSION_UID = jobj.optString("galridex:clxSessionUID", "");
                                    CLX_TOKEN = obj2.optString("clxToken", "");
                                    return "true";
                                } else if (jobj.optString("galridex:type", "").equalsIgnoreCase("graphyliveV2")) {
                                    isGraphyLiveV2 = true;
                                    DYTE_AUTH_TOKEN = obj2.optString("mobileParticipantAuthToken", "");
                                    return "true";
                                } else if (jobj.optString("galridex:type", "").equalsIgnoreCase("zoom")) {
                                    isZoom = true;
                                    url = jobj.optString("galridex:zoomJoinUrl", "");
                                    zoomMeetingId = jobj.optString("galridex:zoomMeetingId", "");
                                    zoomPassword = jobj.optString("galridex:zoomPassword", "");
                                    return "true";
                                } else if (jobj.optString("galridex:type", "").equalsIgnoreCase("spayeezoom")) {
                                    isGalridexZoom = true;
                                    jwtToken = obj2.optString("jwtToken");
                                    sdkKey = obj2.optString("sdkkey");
                                    sdkSecret = obj2.optString("sdksecret");
                                    zoomMeetingId = jobj.optString("galridex:zoomMeetingId");
                                    zoomPassword = jobj.optString("galridex:zoomPassword");
                                    zoomHideParticipants = jobj.optBoolean("galridex:zoomHideParticipants", false);
                                    return "true";
                                } else if(jobj.optString("galridex:type", "").equalsIgnoreCase("customliveclass")){
                                    long startTime = jobj.optLong("galridex:startTime", 0L);
                                    long endTime = jobj.optLong("galridex:endTime", 0L);
                                    String liveUrl = jobj.optString("galridex:learnerLink", "");
                                    String joingUrl = jobj.optString("galridex:link", "");

                                    if(System.currentTimeMillis()>=startTime && System.currentTimeMillis()<=endTime){
                                        isCustomLive = true;
                                        url = liveUrl.isEmpty() ? joingUrl:liveUrl;
                                        return "true";
                                    } else if(System.currentTimeMillis()<startTime) {
                                        // Example: startTime 10000 and now 4000 give 6, in
                                        // seconds like secondsTillLive.
                                        timeToLive = (startTime - System.currentTimeMillis()) / 1000;
                                    } else {
                                        streamEnded=true;
                                    }

                                } else if (jobj.optString("galridex:type", "").equalsIgnoreCase("graphylivestream")) {
                                    isGraphyLiveStream = true;
                                    url = jobj.optString("galridex:streamUrl", "");
                                    preferredResolution = jobj.optString("galridex:preferredResolution", "");
                                    return "true";
                                }

                                // Other types use the top-level URL; an ended class with a
                                // recording id and showRecording not false switches to the
                                // recording page instead.
                                url = obj2.optString("url", "");
                                if (streamEnded && jobj.optBoolean("galridex:showRecording", true) && !recordingId.isEmpty()) {
                                    showRecording = true;
                                    String domain = "https://".concat(sessionUtility.getOrgDomainName()) + "/readerapi/";
                                    url = domain + "courses/" + courseId + "/liveclasses/" + LIVE_CLASS_ID + "/recordings/" + recordingId + "/index.html?authToken=" + applicationLevel.getSessionId() + "&userId=" + applicationLevel.getUserId() + "&orgId=" + applicationLevel.getOrganisationId() + "&mobile=mobile&os=android";
                                }
                            }
                        } else return "false";
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "false";
                    }
                    return "true";
                } else {
                    // Offline, the cached JSON is looked up by "<courseId>-<liveClassId>", e.g.
                    // "c9-L1"; only an entry with a recording_id opens, as a finished recording
                    // with an empty URL. Anything else, including an empty cache, reports no
                    // internet.
                    String cachedData = sessionUtility.getOfflineCache();
                    if (cachedData.isEmpty()) return "no_internet";
                    try {
                        JSONObject root = new JSONObject(cachedData);
                        String key = courseId + "-" + LIVE_CLASS_ID;
                        if (root.has(key)) {
                            JSONObject class_ = root.getJSONObject(key);
                            if (class_.has("recording_id")) {
                                showRecording2 = true;
                                recordingAvailableSoon = false;
                                streamEnded = true;
                                url = "";
                                liveRecordingId = class_.getString("recording_id");
                                return "true";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return "no_internet";
                }
            }

            @Override
            protected void onPostExecute(String type) {
                super.onPostExecute(type);
                // Remembered before the attached check so later callbacks know which live item was
                // opened last.
                currentItem = item;
                currentIndex = index;
                if (isAdded() && getActivity() != null) {
                    if (type.equals("Auth token do not match")) {
                        this.cancel(true);
                        AppUtils.handleAuthTokenMismatch(hostContext);
                        getActivity().finish();
                    } else if (type.equals("false")) {
                        Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    } else if (type.equals("no_internet")) {
                        Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    } else if (type.equals("true")) {
                        // The order matters: youtube live first, then custom links, stream types,
                        // version 1 recordings, CLX sessions, V2, zoom, and finally
                        // LiveClassActivity. An ended stream-type class is handled by the stream
                        // branch even when showRecording2 is set.
                        if (isYoutubeLive) {
                            boolean isAnalyticsEnabled = applicationLevel.isAnalyticsEnabled();
                            if(isAnalyticsEnabled){
                                // The attendance event is sent only for youtube live and only when
                                // analytics is enabled.
                                Analytics.with(hostContext).track("live_class_attended", new Properties()
                                        .putValue("courseId", courseId)
                                        .putValue("courseName", courseName)
                                        .putValue("liveClassId", LIVE_CLASS_ID)
                                        .putValue("liveClassName", liveClassTitle)
                                );}
                            openYtLive(url, LIVE_CLASS_ID, chatToken, liveClassTitle, streamEnded, timeToLive, preLiveMessage, postLiveMessage, startDate, isYoutubePlayer, chatSupport);
                        } else if(isCustomLive){
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(url));
                            startActivity(browserIntent);

                        }                          else if (isGraphyLiveStream) {
                            // An ended stream with a harvest path or recording id opens the
                            // recording in LiveClassActivity; otherwise the LL-HLS player streams
                            // url.
                            if (streamEnded && (!TextUtils.isEmpty(harvestPath) || !TextUtils.isEmpty(liveRecordingId))) {
                                launchLiveClass(isCompleted);
                            } else
                                launchStreamPlayer(url, false, currentItem, chatEnabled, privateChatEnabled, false, currentIndex, chatToken, groupChatMessageLimit, privateChatMessageLimit);
                        }
                        else if (showRecording2) {
                            launchLiveClass(isCompleted);
                        } else if (isGraphyLive) {
                            // Ended CLX sessions open in the web view; live ones open
                            // ClxLiveClassActivity.
                            if (streamEnded) {
                                openGraphyLiveWebview(LIVE_CLASS_ID, isCompleted);
                            } else {
                                launchClx(LIVE_CLASS_ID, isCompleted);
                            }
                        } else if (isGraphyLiveV2) {
                            launchDyte(chatToken);
                        }
                        else if (isZoom || isGalridexZoom) {
                            launchZoom(isCompleted);
                        }
                        else {
                            launchLiveClass(isCompleted);
                        }
                    }
                }
            }

            // Carries chat settings, the blocked flag and the participant token to
            // DyteLiveClassActivity.
            void launchDyte(String chatToken) {
                Intent intent = new Intent(hostContext, DyteLiveClassActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_NAME", courseName);
                intent.putExtra("MODULE_NAME", item.getParentName());
                intent.putExtra("CHAT_TOKEN", chatToken);
                intent.putExtra("GROUP_CHAT_MESSAGE_LIMIT", groupChatMessageLimit);
                intent.putExtra("PRIVATE_CHAT_MESSAGE_LIMIT", privateChatMessageLimit);
                intent.putExtra("CHAT_ENABLED", chatEnabled);
                intent.putExtra("PRIVATE_CHAT_ENABLED", privateChatEnabled);
                intent.putExtra("USER_BLOCKED_FOR_CHAT", userBlockedForChat);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ADMIN_ID", adminId);
                intent.putExtra("ITEM_TITLE", title);
                intent.putExtra("SHOW_DOWNLOAD_NOTES", downloadNotesUrl);
                intent.putExtra("TITLE", courseName);
                intent.putExtra("TIME_TO_LIVE", timeToLive);
                intent.putExtra("IS_STREAM_ENDED", streamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
                intent.putExtra("COURSE_ASSET_TYPE", courseAssetType);
                intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", DYTE_AUTH_TOKEN);
                intent.putExtra("IS_LIVE", isLive);
                intent.putExtra("ITEM_ID", LIVE_CLASS_ID);
                startActivity(intent);
            }

            // The session page URL is built from the base endpoint with session, user and
            // organisation ids; TITLE and INDEX are fixed values.
            void launchClx(String itemId, boolean isCompleted) {
                Intent intent = new Intent(hostContext, ClxLiveClassActivity.class);
                intent.putExtra("TITLE", "test");
                intent.putExtra("IS_DOWNLOADED", false);
                intent.putExtra("URL", ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "/courses/mobile/" + itemId + "/graphylive?authToken=" + applicationLevel.getSessionId() + "&userId=" + applicationLevel.getUserId() + "&orgId=" + applicationLevel.getOrganisationId() + "&os=android");
                intent.putExtra("ITEM_ID", itemId);
                intent.putExtra("ITEM_TYPE", "graphylive");
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("INDEX", "");
                intent.putExtra("IS_SAMPLE", sample);
                intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
                intent.putExtra("IS_COMPLETED", isCompleted);
                intent.putExtra("TIME_TO_LIVE", timeToLive);
                intent.putExtra("COURSE_ASSET_TYPE", courseAssetType);
                intent.putExtra("IS_STREAM_ENDED", streamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("IS_LIVE", isLive);
                startActivity(intent);
            }

            // The catch-all screen; it also receives the recording extras (showRecording,
            // showRecording2, recording id, harvest path) chosen in doInBackground.
            void launchLiveClass(boolean isCompleted) {
                Intent intent = new Intent(hostContext, LiveClassActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_NAME", courseName);
                intent.putExtra("MODULE_NAME", item.getParentName());
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_TITLE", title);
                intent.putExtra("TITLE", courseName);
                intent.putExtra("TIME_TO_LIVE", timeToLive);
                intent.putExtra("IS_LIVE", isLive);
                intent.putExtra("IS_ITEM_DOWNLOADABLE", itemDownloadable);
                intent.putExtra("SHOW_RECORDING", showRecording);
                intent.putExtra("SHOW_RECORDING2", showRecording2);
                intent.putExtra("SHOW_DOWNLOAD_NOTES", downloadNotesUrl);
                intent.putExtra("IS_RECORDING_IN_PROGRESS", recordingAvailableSoon);
                intent.putExtra("RECORDING_ID", liveRecordingId);
                intent.putExtra("HARVEST_PATH", harvestPath);
                intent.putExtra("COURSE_ASSET_TYPE", courseAssetType);
                intent.putExtra("IS_STREAM_ENDED", streamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("IS_COMPLETED", isCompleted);
                intent.putExtra("PREFERRED_RESOLTION", preferredResolution);
                intent.putExtra("ITEM_ID", LIVE_CLASS_ID);
                startActivity(intent);
            }

            // Adds chat settings and the stream URL to the LL-HLS intent; a null URL shows the
            // generic error instead.
            void launchStreamPlayer(final String url, boolean isDownload, CourseTocItem item, boolean chatEnabled, boolean privateChatEnabled, boolean isCompleted, String index, String chatToken, Long groupChatMessageLimit, Long privateChatMessageLimit) {
                if (url == null) {
                    Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = buildLlhlsIntent(isDownload, item, index);
                i.putExtra("CHAT_TOKEN", chatToken);
                i.putExtra("GROUP_CHAT_MESSAGE_LIMIT", groupChatMessageLimit);
                i.putExtra("PRIVATE_CHAT_MESSAGE_LIMIT", privateChatMessageLimit);
                i.putExtra("STREAM_URL", url);
                i.putExtra("RECORDING_AVAILABLE_SOON", recordingAvailableSoon);
                i.putExtra("COURSE_ASSET_TYPE", courseAssetType);
                i.putExtra("CHAT_ENABLED", chatEnabled);
                i.putExtra("PRIVATE_CHAT_ENABLED", privateChatEnabled);
                i.putExtra("USER_BLOCKED_FOR_CHAT", userBlockedForChat);
                i.putExtra("PREFERRED_RESOLTION",preferredResolution);
                startActivity(i);
                if (itemPreview) getActivity().finish();
            }

            // Unlike the other launchers this one always sends ALLOW_DISCUSSION true, and it
            // registers the item with DownloadTracker using the description "cs".
            Intent buildLlhlsIntent(boolean isDownload, CourseTocItem item, String index) {
                Intent intent = new Intent(hostContext, LlhlsLiveClassActivity.class);
                intent.putExtra("IS_DOWNLOADED", downloaded);
                intent.putExtra("INDEX", index);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_NAME", courseName);
                intent.putExtra("MODULE_NAME", item.getParentName());
                intent.putExtra("ADMIN_ID", adminId);
                intent.putExtra("HLS", true);
                intent.putExtra("COURSE_ASSET_TYPE", courseAssetType);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("SEEK_TO", item.getVideoSeekPosition());
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_SAMPLE", sample);
                intent.putExtra("ALLOW_DISCUSSION", true);
                intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
                intent.putExtra("ITEM_ID", item.getId());
                intent.putExtra("VIDEO_DURATION", item.getVideoDuration());
                intent.putExtra("IS_ITEM_DOWNLOADED", isDownload);
                intent.putExtra("IS_ITEM_DOWNLOADABLE", itemDownloadable);
                intent.putExtra("TIME_TO_LIVE", timeToLive);
                intent.putExtra("IS_STREAM_ENDED", streamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("IS_LIVE", isLive);

                DownloadTracker downloadTracker = DownloadTracker.getInstance();
                downloadTracker.track(item.getId(), courseId, "cs");
                return intent;
            }

            // Serves both zoom types; IS_ZOOM_NATIVE tells them apart, and the SDK key, secret and
            // JWT stay null for the plain type.
            void launchZoom(boolean isCompleted) {
                Intent intent = new Intent(hostContext, ZoomLiveClassActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("COURSE_NAME", courseName);
                intent.putExtra("MODULE_NAME", item.getParentName());
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_TITLE", title);
                intent.putExtra("TITLE", courseName);
                intent.putExtra("TIME_TO_LIVE", timeToLive);
                intent.putExtra("IS_STREAM_ENDED", streamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("ZOOM_MEETING_ID", zoomMeetingId);
                intent.putExtra("ZOOM_PASSWORD", zoomPassword);
                intent.putExtra("IS_ZOOM_NATIVE", isGalridexZoom);
                intent.putExtra("IS_LIVE", isLive);
                intent.putExtra("KEY", sdkKey);
                intent.putExtra("ZOOM_JWT_TOKEN", jwtToken);
                intent.putExtra("SECRET", sdkSecret);
                intent.putExtra("HIDE_PARTICIPANTS", zoomHideParticipants);
                intent.putExtra("ITEM_ID", LIVE_CLASS_ID);
                startActivity(intent);
            }
        }.execute((Void) null, null, null);
    }

    /* CourseTocListener specific methods*/

    @Override
    public void requestPermissions(final String[] permissions) {
        // The dialog cannot be dismissed by tapping outside; granting calls
        // requestPermissionsFromDialog with request code 1 and cancelling only closes it. Nothing
        // here retries the action that needed the permission.
        new AlertDialog.Builder(hostContext).setMessage(applicationLevel.getLocalizedString(R.string.permission_alert, "permission_alert")).setCancelable(false)
                .setPositiveButton(applicationLevel.getLocalizedString(R.string.grant_permission, "grant_permission"), (dialog, which) -> requestPermissionsFromDialog(permissions, 1, dialog, which))
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.cancel, "cancel"), (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Maps the current item to its neighbour in the flat list, then searches the tree for that
     * item object and opens it. The flag string, "last" or "first" when the target is at an end of
     * the list, is passed to openCourseItem in the index slot. Moving back from the first entry
     * does nothing.
     */
    @Override
    public void onNavigate(String itemId, String direction, boolean isStayOnActivity) {
        if (tocParents == null) return;
        String flag = "";
        CourseTocItem toItem = null;

        // Any direction other than "next" is treated as previous.
        if (direction.equals("next")) {
            String nextId = nextItemId(itemId);
            if (isLastItem(nextId)) flag = "last";
            // Happening-soon parents are skipped here, as they are absent from items; each parent
            // is checked before its children.
            for (Object obj : tocParents) {
                CourseTocParent parent = (CourseTocParent) obj;
                if (parent.getItem().isHappeningSoon()) continue;

                CourseTocItem p = parent.getItem();
                if (p.getId().equals(nextId)) {
                    toItem = p;
                    break;
                }
                if (parent.getChildList().size() > 0) {
                    boolean f = false;
                    for (CourseTocItem child : parent.getChildList()) {
                        if (child.getId().equals(nextId)) {
                            toItem = child;
                            f = true;
                            break;
                        }
                    }

                    if (f) {
                        break;
                    }
                }
            }
        } else {
            if (isFirstItem(itemId)) return;
            String previousId = previousItemId(itemId);
            if (isFirstItem(previousId)) flag = "first";
            for (Object obj : tocParents) {
                CourseTocParent parent = (CourseTocParent) obj;
                if (parent.getItem().isHappeningSoon()) continue;

                CourseTocItem p = parent.getItem();
                if (p.getId().equals(previousId)) {
                    toItem = p;
                    break;
                }

                if (parent.getChildList().size() > 0) {
                    boolean f = false;
                    for (CourseTocItem child : parent.getChildList()) {
                        if (child.getId().equals(previousId)) {
                            toItem = child;
                            f = true;
                            break;
                        }
                    }
                    if (f) {
                        break;
                    }
                }
            }
        }

        // No match, e.g. an empty id from the end of the list, leaves toItem null and nothing
        // opens.
        if (toItem != null) {
            openCourseItem(toItem, flag);
        }
    }

    /**
     * Marks the item completed and recomputes lock state in one walk over parents and their
     * children. Under controlled flow every entry is locked unless completed, the next entry is
     * unlocked and the walk stops there, leaving later entries as they were. Otherwise entries
     * stay unlocked up to and including the first incomplete prerequisite, later incomplete
     * entries are locked, and the next entry is always unlocked.
     */
    @Override
    public void markItemCompleted(String itemId) {
        if (tocParents == null) {
            return;
        }

        boolean flag = false;
        String nextId = nextItemId(itemId);
        for (Object obj : tocParents) {
            CourseTocParent parent = (CourseTocParent) obj;
            if (parent.getItem().isHappeningSoon()) continue;

            CourseTocItem p = parent.getItem();

            if (p.getId().equals(itemId)) {
                p.setCompleted(true);
            }

            // Example without controlled flow: A done, B incomplete prerequisite, C incomplete, D
            // done gives A and B unlocked, C locked and D unlocked.
            if (controlledFlow) {
                p.setLocked2(!p.isCompleted());
            } else {
                if (!flag) {
                    if (p.isPrerequisite() && !p.isCompleted()) {
                        flag = true;
                        p.setLocked2(false);
                    } else {
                        p.setLocked2(false);
                    }
                } else {
                    p.setLocked2(!p.isCompleted());
                }
            }

            // Checked after the lock rules so the next entry ends unlocked whatever they decided;
            // under controlled flow a parent match stops before its children are visited.
            if (p.getId().equals(nextId)) {
                p.setLocked2(false);
                if (controlledFlow) {
                    break;
                }
            }

            if (parent.getChildList().size() > 0) {
                boolean c = false;
                for (CourseTocItem child : parent.getChildList()) {
                    if (child.getId().equals(itemId)) {
                        child.setCompleted(true);
                    }

                    if (controlledFlow) {
                        child.setLocked2(!child.isCompleted());
                    } else {
                        if (flag) {
                            child.setLocked2(!child.isCompleted());
                        } else {
                            if (child.isPrerequisite() && !child.isCompleted()) {
                                flag = true;
                                child.setLocked2(false);
                            } else {
                                child.setLocked2(false);
                            }
                        }
                    }

                    if (child.getId().equals(nextId)) {
                        child.setLocked2(false);
                        if (controlledFlow) {
                            c = true;
                            break;
                        }
                    }

                }
                // c carries the child-level stop out to the parent loop.
                if (c) {
                    break;
                }
            }
        }
        // The whole list is redrawn because any entry's lock state may have changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideProgress() {
        progressBarContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the progress card with the given label.
     */
    @Override
    public void showProgress(String message) {
        progressLabel.setText(message);
        progressBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for opening any item, from a tap, navigation or the OPEN_ITEM argument. Checks
     * run in order: debounce, label, sample access, controlled-flow lock, prerequisite lock and
     * course lock; then the type chooses the screen or task. index is passed on to the opened
     * screen and may carry "first" or "last" when called from navigation.
     */
    @Override
    public void openCourseItem(CourseTocItem item, String index) {
        // Debounce rapid clicks - ignore clicks within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000 || !isAdded() || requireActivity().isFinishing()) {
            return;
        }
        // The stamp is taken only for accepted calls, so taps at 0, 600 and 1100 ms open at 0 and
        // 1100. It is set before the label check, so tapping a label also starts the window.
        lastClickTime = SystemClock.elapsedRealtime();

        final String type = item.getType();

        if (type.equalsIgnoreCase("label")) {
            return;
        }

        // Broadcasts "finish_activity" to receivers in this app's package before opening anything;
        // item preview skips it.
        if (!this.itemPreview) {
            Intent intent = new Intent("finish_activity");
            intent.setPackage(requireActivity().getPackageName());
            tocActivity.sendBroadcast(intent);
        }

        // In sample mode the item must be listed in sampleSections and must not be a live class,
        // recording, live test or discussion.
        if (sample && ((!sampleSections.contains(item.getId()) || type.equals("liveclass") || type.equals("liveclassrecording") || type.equals("livetest") || type.equals("startdiscussion") || type.equals("replydiscussion")))) {
            showNoPreviewToast();
            return;
        } else if (controlledFlow && item.isLocked2()) {
            showLockedItemToast();
            return;
        } else if (item.isLocked2()) {
            showPrerequisiteToast();
            return;
        } else {
            // A separate course-level lock, using isLocked rather than isLocked2, is handed to the
            // activity to handle.
            if (!itemPreview && tocActivity.isCourseLocked() && item.isLocked()) {
                tocActivity.openLockedItem(item);
                return;
            }
        }

        if (type.equals("pdf")) {
            // A PDF opens directly for samples, for non-downloadable courses, or when it is
            // downloaded and not mid-download. Otherwise the adapter scrolls and runs its item
            // action, unless a download is already running, in which case nothing happens.
            if (sample || !itemDownloadable || (!item.getDownloadStatus().equalsIgnoreCase("DOWNLOADING") && (downloaded || item.getDownloadStatus().equalsIgnoreCase("DOWNLOADED")))) {
                openPdf(item, index);
            } else {
                if (!item.getDownloadStatus().equalsIgnoreCase("DOWNLOADING")) {
                    adapter.requestScrollToItem();
                    adapter.handleItemAction(item);
                }
            }
        } else if (type.equals("certificate")) {
            startCertificateDownload();
        } else if (type.equals("liveclass")) {
            openLiveClass(item, index, item.getId(), item.getTitle(), false, item.isCompleted());
        } else if (type.equals("liveclassrecording")) {
            openLiveClass(item, index, item.getId(), item.getTitle(), true, item.isCompleted());
        } else if (type.equals("video") || type.equals("audio")) {
            playVideo(item, index);
        } else if (type.equals("assessment") || type.equals("livetest")) {
            // Samples need the network for the preview task. Other courses start the attempt task
            // online, fall back to the meta fetch offline when the course is downloaded or of
            // sdcard type, and otherwise report no internet.
            if (sample) {
                if (AppUtils.isNetworkAvailable(hostContext)) {
                    new PreviewAssessmentTask(item, index).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (AppUtils.isNetworkAvailable(hostContext)) {
                    startAssessmentAttempt(item, index);
                } else if (downloaded || courseType.equalsIgnoreCase("sdcard")) {
                    // fetch meta of assessment and allow is to take
                    startAssessmentMetaFetch(item, index);
                } else {
                    Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (type.equals("scorm")) {
            // SCORM needs the network; samples load the preview render page with the organisation
            // id, others the page with apiVersion 2.
            if (!AppUtils.isNetworkAvailable(hostContext)) {
                Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = new Intent(hostContext, ScormActivity.class);
            i.putExtra("TITLE", item.getTitle());
            i.putExtra("IS_DOWNLOADED", downloaded);
            if (sample) {
                i.putExtra("URL", ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "preview/courses/" + courseId + "/scorms/" + item.getId() + "/render/index.html?orgId=" + applicationLevel.getOrganisationId() + "&mobile=mobile&os=android");
            } else {
                i.putExtra("URL", ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "courses/" + courseId + "/scorms/" + item.getId() + "/render/index.html?apiVersion=2");
            }

            i.putExtra("ITEM_ID", item.getId());
            i.putExtra("COURSE_ID", courseId);
            i.putExtra("COURSE_TYPE", courseType);
            i.putExtra("INDEX", index);
            i.putExtra("IS_SAMPLE", sample);
            i.putExtra("ALLOW_DISCUSSION", allowDiscussion);
            i.putExtra("IS_COMPLETED", item.isCompleted());
            startActivity(i);
        } else if (type.equalsIgnoreCase("code") || type.equalsIgnoreCase("article") || type.equalsIgnoreCase("link") || type.equalsIgnoreCase("activity") || type.equalsIgnoreCase("form")) {
            Intent intent = new Intent(hostContext, WebviewActivity.class);
            intent.putExtra("TITLE", item.getTitle());
            intent.putExtra("COURSE_NAME", courseName);
            intent.putExtra("MODULE_NAME", item.getParentName());
            intent.putExtra("IS_DOWNLOADED", downloaded);
            if (downloaded) {
                intent.putExtra("URL", "");
            } else {
                intent.putExtra("URL", ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "/courses/" + courseId + "/articles/" + item.getId() + "/get" + "?authToken=" + applicationLevel.getSessionId() + "&userId=" + applicationLevel.getUserId() + "&orgId=" + applicationLevel.getOrganisationId());
            }

            intent.putExtra("ITEM_ID", item.getId());
            intent.putExtra("ITEM_TYPE", item.getType());
            if (type.equalsIgnoreCase("activity")) {
                intent.putExtra("ACTIVITY_DATA", item.getActivityDataJson());
            }
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", courseType);
            intent.putExtra("INDEX", index);
            intent.putExtra("IS_SAMPLE", sample);
            intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
            intent.putExtra("IS_COMPLETED", item.isCompleted());

            // Link items count as completed as soon as they are opened, which also recomputes
            // locks before the web view starts.
            if (type.equalsIgnoreCase("link")) {
                markItemCompleted(item.getId());
            }
            startActivity(intent);
        } else if (type.equals("assignment")) {
            if (!AppUtils.isNetworkAvailable(hostContext)) {
                Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = new Intent(hostContext, CourseAssignmentActivity.class);
            i.putExtra("TITLE", item.getTitle());
            i.putExtra("COURSE_NAME", courseName);
            i.putExtra("MODULE_NAME", item.getParentName());
            i.putExtra("IS_DOWNLOADED", downloaded);
            i.putExtra("ITEM_ID", item.getId());
            i.putExtra("ITEM_TYPE", item.getType());
            i.putExtra("COURSE_ID", courseId);
            i.putExtra("COURSE_TYPE", courseType);
            i.putExtra("INDEX", index);
            i.putExtra("IS_CONTROLLED_FLOW", controlledFlow);
            i.putExtra("IS_SAMPLE", sample);
            i.putExtra("IS_COMPLETED", item.isCompleted());
            startActivity(i);
        } else if (type.equals("file")) {
            if (!AppUtils.isNetworkAvailable(hostContext)) {
                Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = new Intent(hostContext, CourseFileDownloaderActivity.class);
            i.putExtra("ALLOW_DISCUSSION", allowDiscussion);
            i.putExtra("COURSE_NAME", courseName);
            i.putExtra("MODULE_NAME", item.getParentName());
            i.putExtra("ITEM_TITLE", item.getTitle());
            i.putExtra("ITEM_ID", item.getId());
            i.putExtra("COURSE_ID", courseId);
            i.putExtra("IS_SAMPLE", sample);
            i.putExtra("IS_COMPLETED", item.isCompleted());
            i.putExtra("INDEX", index);
            startActivity(i);
        } else if (type.equals("aiheading")) {
            Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.item_coming_soon, "item_coming_soon"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.item_not_supported_msg, "item_not_supported_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the completion event with item details only when analytics is enabled and the id is
     * found in the flat list.
     */
    @Override
    public void trackItemCompletion(String itemId) {
        if (tocParents == null) return;

        boolean isAnalyticsEnabled = applicationLevel.isAnalyticsEnabled();
        if (isAnalyticsEnabled) {
            CourseTocItem item = findItemById(itemId);
            if (item != null) {
                Analytics.with(hostContext).track("course_item_completion", new Properties()
                        .putValue("courseId", courseId)
                        .putValue("courseName", courseName)
                        .putValue("itemId", item.getId())
                        .putValue("itemName", item.getTitle())
                        .putValue("contentType", item.getType())
                );
            }
        }

    }

    /**
     * Resets the row to no download with zero progress when the quality dialog closes without a
     * choice.
     */
    @Override
    public void onDismissedWithoutChoice(String itemId) {
        adapter.updateDownloadStatus(itemId, "NONE", 0);
    }

    /**
     * Stores the chosen quality for next time only when asked, then lets the adapter start the
     * download; an IllegalStateException from it is shown as a storage error.
     */
    @Override
    public void onDownloadRequested(String QUERY_DATA, String ITEM_TITLE, String ITEM_ID, String QUALITY, boolean saveToSharedPrefs) {
        if (saveToSharedPrefs) {
            sessionUtility.saveQuality(QUALITY);
        }
        try{

            adapter.startDownload(QUERY_DATA, ITEM_TITLE, ITEM_ID, "", QUALITY);
        }catch (IllegalStateException e){
            Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.storage_error, "storage_error"), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Clears the row's download state and then warns about low storage.
     */
    @Override
    public void onInsufficientSpace(String ITEM_ID) {
        adapter.updateDownloadStatus(ITEM_ID, "NONE", 0);
        AppUtils.showAlert(hostContext, applicationLevel.getLocalizedString(R.string.low_memory_title, "low_memory_title"),
                applicationLevel.getLocalizedString(R.string.low_memory_alert, "low_memory_alert"));
    }

    /**
     * Resolves a PDF in a background task and then opens it, downloads it or reports why not.
     * Local path: password and flags come from the decrypted item JSON and the file from
     * decryptManager. Online path: URL, flags and password come from the server, an earlier
     * download is reused if present, and otherwise the file is queued for download. Results are
     * "true", "download", "re-download", "not_availabe", "no_internet", "false" or the
     * token-mismatch text.
     */
    void openPdf(CourseTocItem item, String index) {
        new AsyncTask<Void, Void, String>() {
            // pdfExtension becomes "_open_book.pdf" when downloads are allowed, and startDownload
            // uses it for the file name.
            String pdfUrl = null, pdfExtension = ".pdf", startDate, endDate;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Hidden again by every result branch except "download", where the download
                // receiver hides it on completion or failure.
                progressBarContainer.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... v) {
                if (!itemPreview && (downloaded || item.getDownloadStatus().equalsIgnoreCase("DOWNLOADED"))) {
                    boolean apiCallSuccess = false;

                    // apiCallSuccess records that the server answered 200, so its availability
                    // verdict replaces the local time check below. The server reply here uses
                    // top-level keys, not the resource object.
                    if (AppUtils.isNetworkAvailable(hostContext)) {
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("apiVersion", "2");

                            ApiResponse response = ApiClient.get("v1/courses/" + courseId + "/pdfs/" + item.getId() + "/get", params, true);
                            if (response.getStatusCode() == 200) {
                                apiCallSuccess = true;
                                try {
                                    String responseBody = response.getBody();
                                    JSONObject obj = new JSONObject(responseBody);

                                    if (obj.has("availability") && obj.getString("availability").equalsIgnoreCase("timebased") && !obj.optBoolean("isAvailable", true)) {
                                        startDate = AppUtils.formatDate(obj.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");

                                        endDate = AppUtils.formatDate(obj.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");

                                        return "not_availabe";
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    if (decryptManager == null) {
                        initDecryptManager();
                    }

                    try {
                        String content = decryptManager.decryptItem(item.getId());
                        JSONObject obj = new JSONObject(content);

                        // Without a server answer the window is checked against the device clock
                        // with both ends excluded: for start 1000 and end 2000, now = 2000 is
                        // unavailable.
                        if (!apiCallSuccess && obj.has("availability") && obj.getString("availability").equalsIgnoreCase("timebased")) {
                            long now = System.currentTimeMillis();
                            long start = obj.getLong("startTime");
                            long end = obj.getLong("endTime");
                            if (now <= start || now >= end) {
                                startDate = AppUtils.formatDate(obj.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");

                                endDate = AppUtils.formatDate(obj.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");

                                return "not_availabe";
                            }
                        }

                        // The password comes from "p" or from the resource object; if neither
                        // exists the exception below returns "false".
                        if (obj.has("p")) {
                            pdfPassword = obj.getString("p");
                        } else {
                            pdfPassword = obj.getJSONObject("galridex:resource").getString("galridex:password");
                        }
                        if (obj.has("allowDownload")) {
                            allowDownload = obj.getBoolean("allowDownload");
                        }
                        if (obj.has("allowWatermark")) {
                            pdfAllowWatermark = obj.getBoolean("allowWatermark");
                        }

                        pdfPath = decryptManager.getPdfPath(item.getId());
                        File file = new File(pdfPath);
                        // Content URIs cannot be checked with File, so they are accepted as they
                        // are; a plain path whose file is missing returns "re-download".
                        if (pdfPath.startsWith("content") || file.exists()) {
                            return "true";
                        } else {
                            return "re-download";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "false";
                    }
                } else if (AppUtils.isNetworkAvailable(hostContext)) {


                    ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                    Map<String, String> params = new HashMap<>();
                    try {
                        String relativeUrl;
                        boolean isAuthToken = false;
                        // Samples use the preview endpoint without the auth token.
                        if (sample) {
                            relativeUrl = "v1/preview/courses/" + courseId + "/pdfs/" + item.getId() + "/get";
                        } else {
                            params.put("apiVersion", "2");
                            relativeUrl = "v1/courses/" + courseId + "/pdfs/" + item.getId() + "/get";
                            isAuthToken = true;
                        }

                        response = ApiClient.get(relativeUrl, params, isAuthToken);
                    } catch (final IllegalStateException e1) {
                        e1.printStackTrace();
                    } catch (final IOException e1) {
                        e1.printStackTrace();
                    }

                    if (response.getBody().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    } else if (response.getStatusCode() == 200) {
                        // parsing pdf resource
                        try {
                            JSONObject obj = new JSONObject(response.getBody());

                            if (obj.has("availability") && obj.getString("availability").equalsIgnoreCase("timebased") && !obj.optBoolean("isAvailable", true)) {
                                startDate = AppUtils.formatDate(obj.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");

                                endDate = AppUtils.formatDate(obj.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");

                                return "not_availabe";
                            }

                            // "url" is required. allowDownload is taken only for non-sample
                            // courses, and an encrypted "p" password is decrypted with
                            // decryptManager, created here if needed. A JSON error is printed and
                            // the method carries on with whatever was read.
                            pdfUrl = obj.getString("url");
                            if (!sample && obj.has("allowDownload")) {
                                allowDownload = obj.getBoolean("allowDownload");
                            }
                            if (obj.has("allowWatermark")) {
                                pdfAllowWatermark = obj.getBoolean("allowWatermark");
                            }

                            if (obj.has("p")) {
                                if (decryptManager == null) {
                                    initDecryptManager();
                                }
                                pdfPassword = decryptManager.decrypt(obj.getString("p"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // if file is downloaded pick from there else do as usual
                        String courseRoot = sessionUtility.getDownloadPath(courseType);
                        if (courseRoot.length() > 0) {
                            File file = new File(sessionUtility.getDownloadPath(courseType) + "/" + applicationLevel.getUserId() + "/" + item.getId() + pdfExtension);
                            if (file.exists()) {
                                pdfPath = file.getAbsolutePath();
                                return "true";
                            }

                            if (allowDownload) {
                                pdfExtension = "_open_book.pdf";
                                file = new File(sessionUtility.getDownloadPath(courseType) + "/" + applicationLevel.getUserId() + "/" + item.getId() + pdfExtension);
                                if (file.exists()) {
                                    pdfPath = file.getAbsolutePath();
                                    return "true";
                                }

                                pdfUrl = fetchPdfUrl();
                            }
                        } else {
                            // Without a download root, an empty download URL counts as failure;
                            // when downloads are not allowed the view URL from the response is
                            // what gets downloaded.
                            if (allowDownload) {
                                pdfUrl = fetchPdfUrl();
                                if (pdfUrl.isEmpty()) return "false";
                            }
                        }
                        return "download";
                    } else {
                        return "false";
                    }
                } else {
                    return "no_internet";
                }
            }

            // Asks the download endpoint without the auth token and returns its "url", or an empty
            // string on any failure or non-200 status.
            private String fetchPdfUrl() {
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                final Map<String, String> params = new HashMap<>();
                try {
                    String relativeUrl = "courses/" + courseId + "/pdfs/" + item.getId() + "/download";
                    response = ApiClient.get(relativeUrl, params, false);
                } catch (final IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (final IOException e1) {
                    e1.printStackTrace();
                }

                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject obj = new JSONObject(response.getBody());
                        return obj.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return "";
            }

            @Override
            protected void onPostExecute(String type) {
                onPdfResult(type);
            }

            protected void onPdfResult(String type) {
                if (isAdded() && getActivity() != null) {
                    // currentItem and currentIndex are kept so the download receiver can open the
                    // right item once the file arrives. Without write permission the permission
                    // dialog is shown and the download is not started in this call.
                    if (type.equals("download")) {
                        currentItem = item;
                        currentIndex = index;
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (AppUtils.hasPermissions(hostContext, permissions)) {
                            try {
                                startDownload(pdfUrl, item.getTitle(), item.getId(), pdfExtension);
                            }catch (IllegalStateException e){
                                e.printStackTrace();
                                Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.storage_error, "storage_error"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    } else if (type.equals("not_availabe")) {
                        progressBarContainer.setVisibility(View.GONE);
                        String message = applicationLevel.getFormattedLocalizedString(R.string.item_availability_alert, "item_availability_alert", startDate, endDate);
                        AlertDialog.Builder alert = new AlertDialog.Builder(hostContext).setMessage(message)
                                .setCancelable(true).setPositiveButton(applicationLevel.getLocalizedString(R.string.ok, "ok"), (dialog, whichButton) -> dialog.dismiss());
                        alert.show();
                    } else if (type.equals("true")) {
                        progressBarContainer.setVisibility(View.GONE);
                        openPdfPlayer(item, index);
                    } else if (type.equals("offline")) {
                        progressBarContainer.setVisibility(View.GONE);
                    } else if (type.equals("re-download")) {
                        progressBarContainer.setVisibility(View.GONE);
                        Toast.makeText(hostContext, "Downloaded file is missing. We are downloading it again.", Toast.LENGTH_SHORT).show();
                        item.setDownloadStatus("NONE");
                        adapter.handleItemAction(item);
                    } else if (type.equals("no_internet")) {
                        progressBarContainer.setVisibility(View.GONE);
                        Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    } else if (type.equals("Auth token do not match")) {
                        progressBarContainer.setVisibility(View.GONE);
                        AppUtils.handleAuthTokenMismatch(hostContext);
                        getActivity().finish();
                    } else {
                        progressBarContainer.setVisibility(View.GONE);
                        Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute((Void) null, null, null);
    }

    /**
     * Listens for DownloadManager completions and reacts only to the id stored by startDownload.
     * On success it takes the local file path, may save the course root for later lookups, and
     * opens the PDF for the remembered currentItem; on failure it shows an error. Other statuses
     * are ignored.
     */
    public void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downloadId2 = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId != -1 && downloadId == downloadId2) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId2);
                    Cursor c = downloadManager.query(query);
                    c.moveToFirst();
                    int count = c.getCount();
                    // An empty query result means the entry is gone, so it is removed from
                    // DownloadManager and nothing opens.
                    if (count == 0) {
                        c.close();
                        downloadManager.remove(downloadId);
                        return;
                    }
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);
                    columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String uriString = c.getString(columnIndex);
                    String path = null;
                    if (uriString != null) {
                        Uri uri = Uri.parse(uriString);
                        path = uri.getPath();
                    }
                    // pdfPath is overwritten even when null, and the switch only runs for a real
                    // path.
                    pdfPath = path;
                    if (pdfPath != null) {
                        switch (status) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                // The first successful download with no saved root for this course
                                // type derives one: the file's parent folder, or its grandparent
                                // when external storage is enabled, e.g. /a/b/u1/p7.pdf gives
                                // /a/b/u1 or /a/b. It is saved only when getDownloadPath with an
                                // empty argument also returns an empty string.
                                if (sessionUtility.getDownloadPath(courseType).isEmpty()) {
                                    String courseRootPath = pdfPath.substring(0, pdfPath.lastIndexOf('/'));
                                    if (sessionUtility.isExternalStorageEnabled()) {
                                        courseRootPath = courseRootPath.substring(0, courseRootPath.lastIndexOf('/'));
                                    }
                                    String key = sessionUtility.getDownloadPath("");
                                    if (key.isEmpty()) {
                                        sessionUtility.saveCoursePath(courseRootPath, courseType);
                                    }
                                }

                                // currentItem and currentIndex were set when the download was
                                // queued in onPdfResult.
                                progressBarContainer.setVisibility(View.GONE);
                                // opening pdf here
                                openPdfPlayer(currentItem, currentIndex);

                                break;
                            case DownloadManager.STATUS_FAILED:
                                progressBarContainer.setVisibility(View.GONE);
                                Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    c.close();
                }
            }
        };
        // Registered on hostContext; unregisterDownloadReceiver releases it from the same context.
        AppUtils.registerReceiver(hostContext, downloadReceiver, filter, true);
    }

    /**
     * Opens an ended CLX session's page in WebviewActivity with the same URL launchClx builds.
     */
    void openGraphyLiveWebview(String itemId, boolean isCompleted) {
        Intent intent = new Intent(hostContext, WebviewActivity.class);
        intent.putExtra("TITLE", "test");
        intent.putExtra("IS_DOWNLOADED", false);
        intent.putExtra("URL", ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "/courses/mobile/" + itemId + "/graphylive?authToken=" + applicationLevel.getSessionId() + "&userId=" + applicationLevel.getUserId() + "&orgId=" + applicationLevel.getOrganisationId() + "&os=android");
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TYPE", "graphylive");
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("INDEX", "");
        intent.putExtra("IS_SAMPLE", sample);
        intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
        intent.putExtra("IS_COMPLETED", isCompleted);
        startActivity(intent);
    }

    /**
     * Reads pdfPassword, pdfPath, allowDownload and pdfAllowWatermark as last set by openPdf or
     * the download receiver, so it must run after one of them has resolved the item.
     */
    void openPdfPlayer(CourseTocItem item, String index) {
        Intent i = new Intent(hostContext, CoursePdfPlayerActivity.class);
        i.putExtra("TITLE", item.getTitle());
        i.putExtra("ITEM_ID", item.getId());
        i.putExtra("COURSE_NAME", courseName);
        i.putExtra("MODULE_NAME", item.getParentName());
        i.putExtra("IS_DOWNLOADED", downloaded);
        i.putExtra("ALLOW_DOWNLOAD", allowDownload);
        i.putExtra("ALLOW_WATER_MARK", pdfAllowWatermark);
        i.putExtra("IS_ITEM_DOWNLOADABLE", itemDownloadable);
        i.putExtra("PASS", pdfPassword);
        i.putExtra("PATH", pdfPath);
        i.putExtra("COURSE_ID", courseId);
        i.putExtra("COURSE_TYPE", courseType);
        i.putExtra("INDEX", index);
        i.putExtra("IS_SAMPLE", sample);
        i.putExtra("ALLOW_DISCUSSION", allowDiscussion);
        i.putExtra("IS_COMPLETED", item.isCompleted());
        i.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);

        if (goToPage > 0) {
            i.putExtra("GO_TO_PAGE", goToPage);
        }
        startActivity(i);
        if (itemPreview && getActivity() != null) getActivity().finish();
    }

    /**
     * Main setup, run after the view exists: arguments, flags, the item tree, the adapter and the
     * receivers, in that order. Returning early when the tree is missing leaves no adapter and no
     * receivers registered.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applicationLevel = ApplicationLevel.getInstance();
        sessionUtility = SessionUtility.getInstance(hostContext);

        courseId = fragmentArgs.getString("COURSE_ID");
        courseName = fragmentArgs.getString("TITLE");
        courseType = fragmentArgs.getString("COURSE_TYPE");
        itemDownloadable = fragmentArgs.getBoolean("IS_ITEM_DOWNLOADABLE");
        sample = fragmentArgs.getBoolean("IS_SAMPLE", false);
        itemPreview = fragmentArgs.getBoolean("IS_ITEM_PREVIEW", false);
        discussionsEnabled = sessionUtility.isFeatureEnabled("courseDiscussions");
        // allowDiscussion changes only when the community is enabled, and then needs the
        // course-discussion feature, the course's own setting and the community item-discussion
        // flag.
        boolean discussionsInCourse = fragmentArgs.getBoolean("ALLOW_DISCUSSION_IN_COURSE", true);
        if(sessionUtility.isCommunityEnabled()){
            boolean allowCourseItemDiscussionModFlag = sessionUtility.isFeatureEnabled("communityCourseItemDiscussions");
            allowDiscussion = discussionsEnabled && discussionsInCourse && allowCourseItemDiscussionModFlag;
        }

        bookmarkSupport = fragmentArgs.getBoolean("BOOKMARK_SUPPORT", false);
        String openItem = fragmentArgs.getString("OPEN_ITEM");

        if (fragmentArgs.containsKey("GO_TO_PAGE")) {
            goToPage = fragmentArgs.getInt("GO_TO_PAGE");
        }
        // Samples never use controlled flow or downloaded content. SAMPLE_SECTIONS is a JSON array
        // string; if it fails to parse, the list stays empty and every item is refused as not
        // previewable.
        if (sample) {
            controlledFlow = false;
            downloaded = false;
            try {
                JSONArray sampleSections = new JSONArray(fragmentArgs.getString("SAMPLE_SECTIONS"));
                if (sampleSections.length() > 0) {
                    for (int i = 0; i < sampleSections.length(); i++) {
                        this.sampleSections.add(sampleSections.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            controlledFlow = fragmentArgs.getBoolean("IS_CONTROLLED_FLOW", false);
            downloaded = fragmentArgs.getBoolean("IS_DOWNLOADED", false);
        }
        // With a downloaded course the decrypt manager is built now, since local items will need
        // it; otherwise it is built on first use.
        coursePath = fragmentArgs.getString("COURSE_PATH");
        if (downloaded) {
            initDecryptManager();
        }

        CourseItemStore collection = CourseItemStore.forCourse(courseId);
        tocParents = collection.getItems();
        if (tocParents == null) {
            Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.somethingwentwrong2, "somethingwentwrong2"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Reads the first parent, so the store's list is expected to hold at least one entry.
        firstItemHappeningSoon = ((CourseTocParent) tocParents.get(0)).getItem().isHappeningSoon();

        // Item preview keeps the list invisible and skips registering as the activity's
        // TocListener and setting the layout manager.
        if (itemPreview) {
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            tocActivity.setTocListener(this);

            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            layoutManager = new LinearLayoutManager(hostContext, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(this.layoutManager);
        }

        // Finds a new item to highlight. The scan stops at the first parent with children once a
        // new entry has been seen; a new parent without children only records its index, and a
        // later new parent overwrites it. i counts skipped happening-soon parents too and is used
        // directly as the scroll and highlight position.
        boolean flag = false;
        int parentWithNewItem = -1;
        int childWithNewItem = -1;

        for (int i = 0; i < tocParents.size(); i++) {
            CourseTocParent tocParent = (CourseTocParent) tocParents.get(i);
            if (tocParent.getItem().isHappeningSoon()) continue;
            if (tocParent.getItem().isNewItem()) parentWithNewItem = i;
            if (tocParent.getChildList().size() > 0) {
                List<CourseTocItem> children = tocParent.getChildList();
                for (int j = 0; j < children.size(); j++) {
                    CourseTocItem child = children.get(j);
                    if (child.isNewItem()) {
                        flag = true;
                        parentWithNewItem = i;
                        childWithNewItem = j;
                        break;
                    }
                }
                if (parentWithNewItem >= 0 || flag) break;
            }
        }

        // data for item navigation
        CourseTocParent firstWithNested = null;
        // firstWithNested is the first parent with children, expanded below when the first parent
        // is not happening soon.
        for (Object obj : tocParents) {
            CourseTocParent tocParent = (CourseTocParent) obj;
            if (tocParent.getItem().isHappeningSoon()) continue;
            items.add(tocParent.getItem());
            if (tocParent.getChildList().size() > 0) {
                if (firstWithNested == null) {
                    firstWithNested = tocParent;
                }
                items.addAll(tocParent.getChildList());
            }
        }

        // Sample adapters get the allowed ids and skip the unlock pass; otherwise locks are set
        // before the adapter is built, and downloads are offered only when items are downloadable
        // and the course type is supported.
        if (sample) {
            adapter = new CourseTocAdapter2(hostContext, courseId, tocParents, this, sampleSections);
        } else {
            unlockFirstItems();

            if (itemDownloadable && AppUtils.isSupportedCourseType(courseType)) {
                adapter = new CourseTocAdapter2(hostContext, courseId, tocParents, this, true, firstItemHappeningSoon);
            } else {
                adapter = new CourseTocAdapter2(hostContext, courseId, tocParents, this, false, firstItemHappeningSoon);
            }
        }

        recyclerView.setAdapter(adapter);

        if (firstItemHappeningSoon) {
            adapter.expandParent((CourseTocParent) tocParents.get(0));
        } else {
            if (firstWithNested != null) {
                adapter.expandParent(firstWithNested); // by default first item with child will be expanded
            }

            // A new child highlights and scrolls to its parent; a new parent only scrolls.
            if (parentWithNewItem != -1 && childWithNewItem != -1) {
                adapter.highlightPosition(parentWithNewItem);
                recyclerView.scrollToPosition(parentWithNewItem);
            } else if (parentWithNewItem != -1) {
                recyclerView.scrollToPosition(parentWithNewItem);
            }
        }

        // Restored after the expand calls, so saved adapter state is applied after those defaults.
        if (savedInstanceState != null) {
            adapter.onRestoreInstanceState(savedInstanceState);
        }

        // Progress updates come from a "PUBLISH_DOWNLOAD_PROGRESS" broadcast registered on the
        // activity; both receivers are released in onDestroy.
        AppUtils.registerReceiver(requireActivity(), progressReceiver, new IntentFilter("PUBLISH_DOWNLOAD_PROGRESS"), true);
        registerDownloadReceiver();

        // OPEN_ITEM opens an item right after setup, passing "last", "first" or an empty string as
        // its index. The pending item and index in SessionUtility are cleared even when
        // openCourseItem refuses the item.
        if (openItem != null && openItem.length() > 0) {
            CourseTocItem item = findItemById(openItem);
            if (item != null) {
                String direction = isLastItem(openItem) ? "last" : isFirstItem(openItem) ? "first" : "";
                openCourseItem(item, direction);
                sessionUtility.setPendingItemId(null);
                sessionUtility.setPendingOpenIndex(null);
            }
        }
    }

    /**
     * hostContext is used for intents, toasts and receivers throughout.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        if (context instanceof CourseTocActivity2)
            tocActivity = (CourseTocActivity2) context;
    }

    /**
     * Only binds views and captures the arguments; everything that reads them waits for
     * onActivityCreated. The toggle observer and scroll listener are attached here because they
     * need the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.course_toc_fragment2, container, false);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.course_item_list);
        progressBarContainer = (CardView) fragmentView.findViewById(R.id.progress_bar_container);
        animationView = (LottieAnimationView) fragmentView.findViewById(R.id.animationView);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_bar2);
        progressLabel = (TextView) fragmentView.findViewById(R.id.progress_label);

        fragmentArgs = getArguments();
        viewModel = new ViewModelProvider(requireActivity()).get(ToggleViewModel.class);

        observeViewModel();
        attachScrollListener();
        return fragmentView;
    }

    /**
     * Each receiver is released in its own try so a failure on one does not stop the other;
     * progressReceiver was registered on the activity and is released through hostContext.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterDownloadReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hostContext.unregisterReceiver(progressReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Created with the fragment; it ignores broadcasts until the adapter exists and those whose
     * course id differs, and otherwise forwards status and progress, 0 when absent, for the item.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                String id = intent.getStringExtra("COURSE_ID");
                String itemId = intent.getStringExtra("ITEM_ID");
                if (courseId.equals(id)) {
                    int progress = intent.getIntExtra("PROGRESS", 0);
                    String status = intent.getStringExtra("STATUS");
                    adapter.updateDownloadStatus(itemId, status, progress);
                }
            }
        }
    };

    /**
     * The quality dialog is found by the same tag showDownloadVariants uses, so a dialog restored
     * by the fragment manager reports its choice to this instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        DownloadQualityDialog downloadQualityDialog = (DownloadQualityDialog) getFragmentManager().findFragmentByTag("DownloadQualityBottomSheet");
        if (downloadQualityDialog != null) {
            downloadQualityDialog.setDownloadListener(this);
        }
    }

    /**
     * Saved adapter state is restored in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            adapter.onSaveInstanceState(outState);
        }
    }

    @Override
    public boolean isDiscussionAllowed() {
        return allowDiscussion;
    }

    /**
     * Live youtube classes always open as not completed, with watermark and discussion flags from
     * the fragment.
     */
    void openYtLive(String url, String itemId, String chatToken, String title, boolean isStreamEnded, long timeToLive, String preLiveMessage, String postLiveMessage, String startDate, boolean isYoutubePlayer, boolean chatSupport) {
        Intent intent = new Intent(hostContext, YtLiveActivity.class);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TITLE", title);
        intent.putExtra("URL", url);
        intent.putExtra("IS_VIMEO", false);
        intent.putExtra("IS_DOWNLOADED", downloaded);
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("IS_SAMPLE", sample);
        intent.putExtra("ITEM_DESCRIPTION", "");
        intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
        intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
        intent.putExtra("CHAT_TOKEN", chatToken);
        intent.putExtra("IS_LIVE_CHAT", chatSupport);
        intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
        intent.putExtra("TIME_TO_LIVE", timeToLive);
        intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
        intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
        intent.putExtra("START_DATE", startDate);
        intent.putExtra("IS_YOUTUBE_PLAYER", isYoutubePlayer);

        startActivity(intent);
    }

    /**
     * Nulls the field so a repeated call does nothing.
     */
    public void unregisterDownloadReceiver() {
        try {
            if (downloadReceiver != null) {
                hostContext.unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only while added and before state is saved, since committing a dialog after
     * onSaveInstanceState throws. A saved quality preselects the choice, and the tag matches the
     * lookup in onResume.
     */
    @Override
    public void showDownloadVariants(String ITEM_ID, String ITEM_TITLE, String ITEM_TYPE, String QUERY_DATA) {
        if (isAdded() && !isStateSaved()) {
            DownloadQualityDialog downloadQualityDialog = new DownloadQualityDialog();
            Bundle bundle = new Bundle();
            bundle.putString("ITEM_ID", ITEM_ID);
            bundle.putString("ITEM_TITLE", ITEM_TITLE);
            bundle.putString("ITEM_TYPE", ITEM_TYPE);
            bundle.putString("QUERY_DATA", QUERY_DATA);
            if (!sessionUtility.getQuality().isEmpty()) {
                bundle.putString("QUALITY", sessionUtility.getQuality());
            }
            downloadQualityDialog.setArguments(bundle);
            downloadQualityDialog.setDownloadListener(this);
            if (getFragmentManager() != null)
                downloadQualityDialog.show(getFragmentManager(), "DownloadQualityBottomSheet");
        }
    }

    /**
     * Sent only when analytics is enabled.
     */
    @Override
    public void trackCourseCompletion() {
        boolean isAnalyticsEnabled = applicationLevel.isAnalyticsEnabled();
        if (isAnalyticsEnabled) {
            Analytics.with(hostContext).track("course_completion", new Properties()
                    .putValue("courseId", courseId)
                    .putValue("courseName", courseName)
            );
        }
    }

    /**
     * Returns true only when the id is found, ignoring case, and that entry is a PDF; a non-PDF
     * match and an unknown id both return false. The walk stops at the first parent that holds a
     * match.
     */
    @Override
    public boolean isItemAvailable(String itemId) {
        boolean available = false;
        boolean isPdf = false;
        for (Object data : tocParents) {
            CourseTocParent parent = (CourseTocParent) data;
            if (parent.getItem().isHappeningSoon()) continue;

            if (parent.getItem().getId().equalsIgnoreCase(itemId)) {
                available = true;
                if (parent.getItem().getType().equalsIgnoreCase("pdf")) {
                    isPdf = true;
                }
            }

            if (parent.getChildList().size() > 0) {
                for (CourseTocItem item : parent.getChildList()) {
                    if (item.getId().equalsIgnoreCase(itemId)) {
                        available = true;
                        if (item.getType().equalsIgnoreCase("pdf")) {
                            isPdf = true;
                        }
                        break;
                    }
                }
            }

            if (available) break;
        }

        return isPdf;
    }

    /**
     * Reads assessment meta without checking the attempt count and opens the quiz as not started,
     * with no time window, remaining attempts -1 and zero attempts. Any failure, including a body
     * that is not JSON, gives the generic error.
     */
    private class AssessmentMetaTask extends AsyncTask<Void, Void, String> {
        String title, instruction = "", otherInstructions = "";
        boolean showInstructions = false;
        int totalQuestions, totalTime, maxMarks;
        String type, quizTemplateType;
        String allowedAttempts;
        String postSubmitMessage;
        Double passingPercentage = 0.0;
        CourseTocItem item;
        String index;

        private AssessmentMetaTask(CourseTocItem item, String index) {
            this.item = item;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... v) {
            Map<String, String> params = new HashMap<>();
            try {
                String api = "assessments/" + item.getId() + "/meta";
                ApiResponse response = ApiClient.get(api, params, true);
                JSONObject obj = new JSONObject(response.getBody());
                // Only the first element of the data array is used.
                obj = obj.getJSONArray("data").getJSONObject(0).getJSONObject("galridex:resource");
                title = obj.getString("galridex:title");
                instruction = obj.optString("galridex:instruction", "");
                otherInstructions = obj.optString("galridex:otherInstructions", "");
                showInstructions = obj.optBoolean("galridex:showInstructions", true);
                quizTemplateType = obj.optString("galridex:quizTemplateType", "");
                totalQuestions = obj.optInt("galridex:totalQuestions", 0);
                type = obj.optString("galridex:type", "");
                totalTime = obj.optInt("galridex:totaltime", 0);
                passingPercentage = obj.optDouble("galridex:passingPercentage", 0.0);
                String postSubmitPlain = obj.optString("galridex:postSubmitMessage");
                String postSubmitHtml = obj.optString("galridex:postSubmitMessageHtml");

                // optString without a default gives an empty string for a missing key, so HTML
                // wins when present, then plain text, and with neither postSubmitMessage stays
                // null.
                if (postSubmitHtml != null && !postSubmitHtml.isEmpty()) {
                    postSubmitMessage = postSubmitHtml;
                } else if (postSubmitPlain != null && !postSubmitPlain.isEmpty()) {
                    postSubmitMessage = postSubmitPlain;
                }

                // maxMarks stays 0 when the key is missing.
                if (obj.has("galridex:maxMarks")) {
                    maxMarks = obj.optInt("galridex:maxMarks", 0);
                }
                // "-1" when the meta gives no limit, passed on as a string.
                allowedAttempts = obj.optString("galridex:allowedAttempts", "-1");
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                progressBar.setVisibility(View.GONE);
                if (result.equals("true")) {
                    openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, allowedAttempts, maxMarks, quizTemplateType, QuizState.NOT_STARTED.getValue(), type, 0, 0, -1, postSubmitMessage, passingPercentage, 0);
                } else {
                    Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Online attempt check: it optionally reads meta, then asks whether the assessment has been
     * attempted, and picks quiz state and remaining attempts from allowedAttempts and attempts.
     */
    private class AssessmentAttemptTask extends AsyncTask<Void, Void, Boolean> {
        String title, instruction, otherInstructions;
        int totalQuestions, totalTime, maxMarks;
        String type;
        String postSubmitMessage;
        String quizTemplateType;
        Double passingPercentage = 0.0;
        int attempts = 0, allowedAttempts = -1;
        CourseTocItem item;
        String index;
        long startTime, endTime;
        boolean showInstructions = false;

        private AssessmentAttemptTask(CourseTocItem item, String index) {
            this.item = item;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> params = new HashMap<>();

            // Meta is fetched only for offline course types or controlled flow; otherwise the
            // instruction fields stay null and the counts zero. An exception stops reading the
            // rest, but the attempt check still runs.
            if (AppUtils.isCourseTypeOffline(courseType) || controlledFlow) {
                try {
                    String api = "assessments/" + item.getId() + "/meta";

                    response = ApiClient.get(api, params, true);
                    JSONObject obj = new JSONObject(response.getBody());
                    obj = obj.getJSONArray("data").getJSONObject(0).getJSONObject("galridex:resource");
                    title = obj.getString("galridex:title");
                    instruction = obj.optString("galridex:instruction", "");
                    otherInstructions = obj.optString("galridex:otherInstructions", "");
                    showInstructions = obj.optBoolean("galridex:showInstructions", true);

                    // An empty value keeps -1; a non-numeric value throws and is caught below.
                    String attemptString = obj.optString("galridex:allowedAttempts", "");
                    if (!attemptString.isEmpty()) {
                        allowedAttempts = Integer.parseInt(attemptString);
                    }

                    quizTemplateType = obj.optString("galridex:quizTemplateType", "");
                    totalQuestions = obj.optInt("galridex:totalQuestions", 0);
                    type = obj.optString("galridex:type", "");
                    totalTime = obj.optInt("galridex:totaltime", 0);
                    startTime = obj.optLong("galridex:startTime", 0);
                    endTime = obj.optLong("galridex:endTime", 0);
                    passingPercentage = obj.optDouble("galridex:passingPercentage", 0.0);
                    String postSubmitPlain = obj.optString("galridex:postSubmitMessage");
                    String postSubmitHtml = obj.optString("galridex:postSubmitMessageHtml");

                    if (postSubmitHtml != null && !postSubmitHtml.isEmpty()) {
                        postSubmitMessage = postSubmitHtml;
                    } else if (postSubmitPlain != null && !postSubmitPlain.isEmpty()) {
                        postSubmitMessage = postSubmitPlain;
                    }

                    if (obj.has("galridex:maxMarks")) {
                        maxMarks = obj.optInt("galridex:maxMarks", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String api = "courses/" + courseId + "/assessments/" + item.getId() + "/isAttempted";
            try {
                response = ApiClient.get(api, params, true);
            } catch (final IllegalStateException e1) {
                e1.printStackTrace();
            } catch (final IOException e1) {
                e1.printStackTrace();
            }

            // A 500 is treated as zero attempts so the quiz can still open; any other non-200
            // status is an error.
            if (response.getStatusCode() == 200) { // got response
                try {
                    JSONObject obj = new JSONObject(response.getBody());
                    if (obj.has("attempts")) {
                        attempts = obj.getInt("attempts");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return Boolean.TRUE;
            } else if (response.getStatusCode() == 500) { // server error
                attempts = 0;
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                progressBar.setVisibility(View.GONE);
                if (!Boolean.TRUE.equals(result)) {
                    Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Live tests pass remaining attempts 0 after any attempt and 1 before.
                if (item.getType().equals("livetest")) {
                    if (attempts > 0) {
                        openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, QuizState.NOT_STARTED.getValue(), type, startTime, endTime, 0, postSubmitMessage, passingPercentage, attempts);
                    } else {
                        openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, QuizState.NOT_STARTED.getValue(), type, startTime, endTime, 1, postSubmitMessage, passingPercentage, attempts);
                    }
                } else {
                    // Remaining attempts sent per case: unlimited (-1) sends -1 as not started; no
                    // attempts yet sends allowedAttempts; with a positive limit the remainder
                    // allowed minus attempts is sent with ATTEMPT_AGAIN, floored at 0. Example:
                    // limit 3 with 1 attempt gives ATTEMPT_AGAIN with 2 left; 3 attempts give 0
                    // left.
                    if (allowedAttempts == -1) { // unlimited attempts
                        if (attempts == 0) {
                            openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, QuizState.NOT_STARTED.getValue(), type, startTime, endTime, -1, postSubmitMessage, passingPercentage, attempts);
                        } else {
                            openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, QuizState.NOT_STARTED.getValue(), type, startTime, endTime, -1, postSubmitMessage, passingPercentage, attempts);
                        }
                    } else if (attempts == 0) { // first attempt always allowed
                        openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, QuizState.NOT_STARTED.getValue(), type, startTime, endTime, allowedAttempts, postSubmitMessage, passingPercentage, attempts);
                    } else if (allowedAttempts > 0) { // more attempts allowed, validate attempts
                        String cancel = applicationLevel.getLocalizedString(R.string.cancel, "cancel");
                        String starttest = applicationLevel.getLocalizedString(R.string.starttest, "starttest");
                        String viewReport = applicationLevel.getLocalizedString(R.string.view_report, "view_report");
                        int noOfAttemptsLeft = allowedAttempts - attempts;
                        if (allowedAttempts == noOfAttemptsLeft) { // current is first attempt, allow for it.
                            openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, QuizState.NOT_STARTED.getValue(), type, startTime, endTime, noOfAttemptsLeft, postSubmitMessage, passingPercentage, attempts);
                        } else if (noOfAttemptsLeft > 0) {
                            openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, QuizState.ATTEMPT_AGAIN.getValue(), type, startTime, endTime, noOfAttemptsLeft, postSubmitMessage, passingPercentage, attempts);
                        } else {
                            openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, QuizState.ATTEMPT_AGAIN.getValue(), type, startTime, endTime, 0, postSubmitMessage, passingPercentage, attempts);
                        }
                    } else if (attempts > 0) {
                        openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, QuizState.ATTEMPT_AGAIN.getValue(), type, startTime, endTime, -1, postSubmitMessage, passingPercentage, attempts);
                    } else {
                        openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, QuizState.NOT_STARTED.getValue(), type, startTime, endTime, -1, postSubmitMessage, passingPercentage, attempts);
                    }
                }
            }
        }
    }

    /**
     * Sample-mode assessment: reads meta from the preview endpoint without the auth token, nested
     * under assessmentMeta, and opens the quiz as not started with no time window, remaining
     * attempts -1 and zero attempts.
     */
    private class PreviewAssessmentTask extends AsyncTask<Void, Void, String> {
        String title, instruction, otherInstructions;
        int totalQuestions, totalTime, maxMarks;
        String type;
        String quizTemplateType;
        String allowedAttempts;
        String postSubmitMessage;
        Double passingPercentage = 0.0;
        CourseTocItem item;
        boolean showInstructions = false;
        String index;

        private PreviewAssessmentTask(CourseTocItem item, String index) {
            this.item = item;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... v) {
            Map<String, String> params = new HashMap<>();
            try {
                ApiResponse response = ApiClient.get("preview/courses/" + courseId + "/assessmentspreview/" + item.getId(), params, false);
                JSONObject obj = new JSONObject(response.getBody());
                obj = obj.getJSONObject("assessmentMeta").getJSONArray("data").getJSONObject(0).getJSONObject("galridex:resource");
                title = obj.getString("galridex:title");
                instruction = obj.optString("galridex:instruction", "");
                otherInstructions = obj.optString("galridex:otherInstructions", "");
                showInstructions = obj.optBoolean("galridex:showInstructions", true);
                totalQuestions = obj.optInt("galridex:totalQuestions", 0);
                type = obj.optString("galridex:type", "");
                quizTemplateType = obj.optString("galridex:quizTemplateType", "");
                totalTime = obj.optInt("galridex:totaltime", 0);
                passingPercentage = obj.optDouble("galridex:passingPercentage", 0.0);

                if (obj.has("galridex:maxMarks")) {
                    maxMarks = obj.optInt("galridex:maxMarks", 0);
                }
                allowedAttempts = obj.optString("galridex:allowedAttempts", "-1");
                String postSubmitPlain = obj.optString("galridex:postSubmitMessage");
                String postSubmitHtml = obj.optString("galridex:postSubmitMessageHtml");

                if (postSubmitHtml != null && !postSubmitHtml.isEmpty()) {
                    postSubmitMessage = postSubmitHtml;
                } else if (postSubmitPlain != null && !postSubmitPlain.isEmpty()) {
                    postSubmitMessage = postSubmitPlain;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                if (result.equalsIgnoreCase("true")) {
                    openQuizActivity(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, allowedAttempts, maxMarks, quizTemplateType, QuizState.NOT_STARTED.getValue(), type, 0, 0, -1, postSubmitMessage, passingPercentage, 0);
                } else {
                    Toast.makeText(hostContext, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
                // The progress bar is hidden only while still attached, after the quiz screen is
                // started.
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
