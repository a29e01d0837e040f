/*
 * Shows one course PDF in a paged reader with a seek bar, a toolbar that a tap toggles,
 * watermarks, page bookmarks, a discussion count and buttons that move to the previous or next
 * course item. onCreate reads the intent extras, works out the file path and password, and loads
 * the PDF from a content URI as bytes or straight from a file. Each page change goes through
 * updatePageIndicator, which keeps the 1-based currentPage; bookmarks, the watermark and saved
 * state all read that field. A Timer runs between onResume and onPause and reports reading time,
 * measured from the shared lastTickTime. Background AsyncTasks call the server and write the
 * fields the UI thread reads, such as bookmarks and totalDiscussions. Leaving an item sends an
 * OPEN_COURSE_ITEM broadcast and finishes the activity.
 */
package com.galridex.reader.activity;

import AppResources.AnimRes;
import AppResources.ColorRes;
import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.card.MaterialCardView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookmarkEntity;
import com.galridex.reader.fragments.BookmarkFragmentSheet;
import com.galridex.reader.fragments.BookmarkNoteDialogFragment;
import com.galridex.reader.fragments.WebViewBottomSheet;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.AvatarBotHelper;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.CourseStatusTask;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.Logger2;
import com.galridex.reader.utility.ScreenUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.ViewStyler;

import api.ApiClient;
import api.ApiResponse;

import listeners.CompletionListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import listeners.DownloadListener;
import androidx.browser.customtabs.CustomTabsIntent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as both context and listener to CourseStatusTask in onNextClicked; the overridden
 * callbacks below (showProgress, onItemCompleted, onError, showNoInternetError, onEmpty) drive the
 * progress bar and the exit from the item.
 */
public class CoursePdfPlayerActivity extends AppCompatActivity implements DownloadListener, CompletionListener {

    private PDFView pdfView;
    private TextView waterMarkText, fixedWaterMarkText;
    /**
     * Set in onCreate. A filePath that starts with "content" is read into memory as bytes. A
     * filePath that contains "open_book" is loaded without the password and is shared as a local
     * file.
     */
    private String filePath = "", password = "", itemTitle = "";
    /**
     * isCompleted decides whether Next must first report completion to the server. navigatedNext
     * stops saveReadingTime from sending time again once the item has been left through the
     * completion path.
     */
    private boolean isCompleted = false, navigatedNext = false, allowDiscussion = true, isDownloaded, isItemDownloadable = false,
            bookmarkSupported = true, allowDownload, allowWatermark = false, fromBookmarks = false,
            fixedWatermark = false;
    public boolean toolbarVisible = true, isSample = false, fromNotification = false;
    private AppCompatTextView titleText;
    private AppCompatTextView discussionCountText;
    private FrameLayout discussionsFrame;
    private LinearLayoutCompat bottomBar;
    private RelativeLayout header;
    private ProgressBar progressBar;
    private AppCompatImageButton bookmarkImage, bookmarkButton, shareButton, discussionsButton;
    private AppCompatSeekBar seekBar;
    private AppCompatTextView pageNumberText;
    private AppCompatTextView bookmarkSuccessText;
    private MaterialCardView bookmarkSuccessCard;
    private LinearLayoutCompat pageNumberLayout;
    private String courseType;
    private ApplicationLevel appLevel;
    /**
     * Each of these holds its last task so that a new request cancels the one still in flight.
     */
    private CourseStatusTask progressTask;
    private AddBookmarkTask addBookmarkTask;
    private DeleteBookmarkTask deleteBookmarkTask;
    private String itemIdValue = "";
    private String courseId = "";
    /**
     * Written on a background thread in loadDiscussionCount and read on the UI thread in
     * updateDiscussionCount.
     */
    private int totalDiscussions = 0;
    /**
     * Raw map from a 1-based page number (boxed Integer) to a BookmarkEntity. It stays null until
     * LoadBookmarksTask gets a 200 response, and every reader treats null as "no bookmarks".
     */
    private Map bookmarks;
    private ViewStub notesStub;
    private View overlayView;
    private SessionUtility sessionUtility;

    /**
     * Runs on the shared thread pool, so it can overlap the other bookmark tasks that read and
     * write the same map.
     */
    private void loadBookmarks() {
        new LoadBookmarksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * ENABLE_NEXT_ITEM is true only on the completion paths: onItemCompleted and the offline
     * branch of onNextClicked. Plain prev and next moves send false.
     */
    private void broadcastCourseItem(String currentItemId, String action, boolean isCompleted) {
        Intent updateIntent = new Intent("OPEN_COURSE_ITEM");
        updateIntent.putExtra("CURRENT_ITEM_ID", currentItemId);
        updateIntent.putExtra("ACTION", action);         // "next" or "prev"
        updateIntent.putExtra("ENABLE_NEXT_ITEM", isCompleted);

        updateIntent.setPackage(getPackageName());       // Ensures internal-only broadcast
        sendBroadcast(updateIntent);
    }

    /**
     * Must run on the UI thread. A count of zero or less hides the badge, so the call from
     * onCreate, made before the count loads, keeps it hidden.
     */
    private void updateDiscussionCount() {
        if (totalDiscussions > 0) {
            discussionCountText.setVisibility(View.VISIBLE);
            discussionCountText.setText(String.valueOf(totalDiscussions));
        } else {
            discussionCountText.setVisibility(View.GONE);
        }
    }

    /**
     * The success card is hidden first so it does not show through the note dialog.
     */
    private void showNotesSheet() {
        bookmarkSuccessCard.setVisibility(View.GONE); // Hide immediately
        BookmarkNoteDialogFragment dialog = new BookmarkNoteDialogFragment();
        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }

    /**
     * Each call posts its own hide after 2000 ms. A second message shown within that time can
     * therefore vanish when the first delay ends.
     */
    private void showBookmarkSuccess(String message) {
        bookmarkSuccessCard.setVisibility(View.VISIBLE);
        bookmarkSuccessText.setText(message);
        new Handler(getMainLooper()).postDelayed(this::hideBookmarkSuccess, 2000);
    }

    /**
     * Always sends IS_SAMPLE false and an empty TITLE, then finishes, so this reader is not left
     * on the back stack under the table of contents.
     */
    private void openTableOfContents() {
        Intent intent = new Intent(CoursePdfPlayerActivity.this, CourseTocActivity2.class);
        intent.putExtra("IS_DOWNLOADED", isDownloaded);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", isItemDownloadable);
        intent.putExtra("TITLE", "");
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("IS_SAMPLE", false);
        startActivity(intent);
        finish();
    }

    /**
     * Holds a 1-based page number; PDFView pages are 0-based, hence the -1 and +1 conversions
     * elsewhere. It starts at 1, GO_TO_PAGE can override it, and then saved state can override
     * that.
     */
    private int currentPage = 1;

    /**
     * Takes the 0-based page. For example, page 0 of a 12-page file shows "1 / 12" and looks up
     * bookmark key 1. currentPage is updated even when pdfView is null, before the null check
     * returns.
     */
    private void updatePageIndicator(int page) {
        currentPage = page + 1; // Keep currentPage 1-based

        if (pdfView == null) return;
        int totalPages = pdfView.getPageCount();
        pageNumberText.setText(String.format("%d / %d", currentPage, totalPages));

        updateBookmarkIcon(currentPage);
    }

    /**
     * The timer and its task are rebuilt on every resume. timeParams is reused across calls and
     * locked in sendTimeUpdate. lastTickTime marks the start of the interval not yet reported.
     */
    Timer pageTimer;
    Map timeParams = new HashMap<>();
    TimerTask pageTimerTask;
    long lastTickTime = System.currentTimeMillis();

    /**
     * Sends reading time to the server; when offline, stores it locally instead.
     * @param elapsedSeconds Seconds of reading time to report
     */
    private void sendTimeUpdate(int elapsedSeconds) {
        // Called from the Timer thread and from pool threads, never the UI thread, because it does
        // network I/O.
        if (AppUtils.isNetworkAvailable(this)) {
            // The lock keeps a timer tick and a pause report from overwriting each other's values
            // in the shared map before it is posted.
            synchronized (timeParams) {
                timeParams.put("itemId", itemIdValue);
                timeParams.put("time", String.valueOf(elapsedSeconds));
                timeParams.put("apiVersion", "2");
                try {
                    // On an IOException the failure is only printed, and this interval is not
                    // stored offline.
                    ApiClient.post("/courses/" + courseId + "/time/update", timeParams);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Offline: keep the time locally
            sessionUtility.saveOfflineTime(courseId, itemIdValue, elapsedSeconds);
            // Offline time is always kept per item, but the course-level total is skipped for
            // samples.
            if (!isSample) {
                sessionUtility.saveCourseTime(courseId, elapsedSeconds);
            }
        }
    }

    // Reports the time spent since the last tick when the reader is paused
    private void saveReadingTime() {
        // Skipped for samples, which never start the timer, and after a completed Next, whose time
        // already went to CourseStatusTask.
        if (!isSample && !navigatedNext) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    // Integer division truncates: a pause 25.9 s after the last tick reports 25 s.
                    // The clock is read when the pool thread runs, not at the moment of the pause.
                    long elapsedSeconds = (System.currentTimeMillis() - lastTickTime) / 1000;
                    sendTimeUpdate((int) elapsedSeconds);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);

        }
    }

    /**
     * Asks for one record (limit 1, skip 0) because only the "total" field of the response is
     * used. A missing total counts as 0. Uses execute(), the serial executor, unlike the other
     * tasks.
     */
    private void loadDiscussionCount() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                String result = null;
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> params = new HashMap<>();
                params.put("limit", "1");
                params.put("skip", "0");
                params.put("courseId", courseId);
                params.put("courseItemId", itemIdValue);
                try {
                    response = ApiClient.get("activities/organization/" + appLevel.getOrganisationId(), params, true);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                // A failed call leaves the default status code, so only a 200 response is parsed.
                // result stays null otherwise, and the badge is then not updated.
                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject data = new JSONObject(response.getBody());
                        int total = data.optInt("total", 0);
                        totalDiscussions = total;
                        result = "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                String result = (String) o;
                if (result != null && result.equalsIgnoreCase("true")) {
                    updateDiscussionCount();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Updates the icon before the server answers. DeleteBookmarkTask restores the selected icon if
     * the call fails. isNote picks between the delNote and delete endpoints.
     */
    public void deleteBookmark(boolean isNote) {
        bookmarkImage.setVisibility(View.GONE);
        bookmarkButton.setImageResource(DrawableRes.ic_n_bookmark);
        if (deleteBookmarkTask != null)
            deleteBookmarkTask.cancel(true);
        deleteBookmarkTask = new DeleteBookmarkTask();
        deleteBookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isNote);
    }

    /**
     * Slides the header down from one header-height above and the bottom bar up from one
     * bar-height below over 200 ms. Both become visible when the animation starts. The page number
     * bubble appears only after the bottom bar has landed.
     */
    public void showToolbar() {
        // Animate top bar
        android.view.animation.TranslateAnimation animate = new android.view.animation.TranslateAnimation(0, 0, -header.getHeight(), 0);
        animate.setDuration(200);
        animate.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                header.setVisibility(View.VISIBLE);  // Show at start
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
        header.startAnimation(animate);

        android.view.animation.TranslateAnimation animate2 = new android.view.animation.TranslateAnimation(0, 0, bottomBar.getHeight(), 0);
        animate2.setDuration(200);
        animate2.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                bottomBar.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                pageNumberLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
        bottomBar.startAnimation(animate2);

        // Bookmark icon toggle
        if (bookmarkSupported) {
            // The button icon is copied from bookmarkImage visibility, not from the map. It
            // therefore shows any change made by the optimistic add or delete.
            if (bookmarkImage.getVisibility() == View.VISIBLE) {
                bookmarkButton.setImageResource(DrawableRes.ic_n_bookmark_selected);
            } else {
                bookmarkButton.setImageResource(DrawableRes.ic_n_bookmark);
            }
        }
    }

    /**
     * Runs on every page change, so the free watermark jumps to a new random spot on each page.
     */
    public void updateWatermark() {
        if (allowWatermark) {
            Random random = new Random();

            // Random position; the top margin is at least 22% of the screen height
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // X falls in [0, two thirds of the width), so the text starts no further right than
            // two thirds across the screen.
            int randomX = random.nextInt(displayMetrics.widthPixels * 2 / 3);
            int screenHeight = displayMetrics.heightPixels;
            // With a 2000 px tall screen, minY is 440 and nextInt gives 0 to 1559. Every draw
            // below 440 becomes 440 in the next step, so Y ends in [440, 1559] and 440 comes up
            // most often.
            int minY = screenHeight * 22 / 100;
            int randomY = random.nextInt(screenHeight - minY);

            // Ensure Y is at least minY
            if (randomY < minY) {
                randomY = minY;
            }

            ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(randomX, randomY, 0, 0);
            waterMarkText.setLayoutParams(layoutParams);
            waterMarkText.setVisibility(View.VISIBLE);
        }
        // currentPage % 5 == 1 shows the fixed watermark on pages 1, 6, 11 and so on, and hides it
        // on all other pages.
        if (fixedWatermark && currentPage % 5 == 1) {
            fixedWaterMarkText.setVisibility(View.VISIBLE);
        } else {
            fixedWaterMarkText.setVisibility(View.GONE);
        }
    }

    /**
     * lastTickTime is reset here, so time spent paused is never reported. The first 60-second
     * report comes one full minute after resume.
     */
    public void startReadingTimer() {
        if (isSample) return;
        pageTimer = new Timer();
        lastTickTime = System.currentTimeMillis();
        createTimerTask();
        // Report a minute of reading time every minute
        pageTimer.schedule(pageTimerTask, 60000, 60000);
    }

    /**
     * Cancelling drops pending ticks. pageTimer is set to null, so a later call does nothing. A
     * tick already running on the timer thread still finishes.
     */
    public void stopReadingTimer() {
        if (!isSample) {
            if (pageTimer != null) {
                pageTimer.cancel();
                pageTimer = null;
            }
        }
    }

    /**
     * The flag flips before the animation runs. It tracks what the user asked for, not what is
     * visible right now.
     */
    public void toggleToolbar() {
        if (toolbarVisible) {
            toolbarVisible = false;
            hideToolbar();
        } else {
            toolbarVisible = true;
            showToolbar();
        }
    }

    /**
     * Returns null if bookmarks have not loaded or the current page has none. DeleteBookmarkTask
     * calls it from a pool thread.
     */
    public String getCurrentBookmarkId() {
        if (bookmarks != null && bookmarks.containsKey(currentPage)) {
            BookmarkEntity entity = (BookmarkEntity) bookmarks.get(currentPage);
            return entity.getId();
        }
        return null;
    }

    /**
     * Shows the bookmark as added before the server confirms. The notes go to the task as its
     * single argument. isNote only decides whether a success message appears.
     */
    public void addBookmark(String notes, Boolean isNote) {
        bookmarkImage.setVisibility(View.VISIBLE);
        bookmarkButton.setImageResource(DrawableRes.ic_n_bookmark_selected);
        if (addBookmarkTask != null)
            addBookmarkTask.cancel(true);
        addBookmarkTask = new AddBookmarkTask(isNote);
        addBookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notes);
    }


    /**
     * Returns "" rather than null when there is nothing to show.
     */
    public String getCurrentBookmarkNotes() {
        if (bookmarks != null && bookmarks.containsKey(currentPage)) {
            BookmarkEntity entity = (BookmarkEntity) bookmarks.get(currentPage);
            return entity.getNotes();
        }
        return "";
    }


    private void goToPage(int pageNumber) {
        // Accepts 0 through the page count inclusive. The seek bar's max is the page count minus
        // one.
        if (pdfView == null || pageNumber < 0 || pageNumber > pdfView.getPageCount()) {
            return;
        }
        // The seek bar moves first so the bar and the page agree while the animated jump runs. The
        // index is 0-based, as in the seek bar.
        seekBar.setProgress(pageNumber);
        pdfView.jumpTo(pageNumber, true);
    }

    @Override
    public void onEmpty() {
    }

    /**
     * pageNumber is the 1-based key. The button icon and the page marker always change together
     * here.
     */
    public void updateBookmarkIcon(int pageNumber) {
        // Guard if bookmarks are not loaded yet
        if (bookmarks == null) {
            bookmarkImage.setVisibility(View.GONE);
            return;
        }

        boolean isBookmarked = bookmarks.containsKey(pageNumber);
        if (isBookmarked) {
            bookmarkImage.setVisibility(View.VISIBLE);
            bookmarkButton.setImageResource(DrawableRes.ic_n_bookmark_selected);
        } else {
            bookmarkImage.setVisibility(View.GONE);
            bookmarkButton.setImageResource(DrawableRes.ic_n_bookmark);
        }
    }

    /**
     * The header turns INVISIBLE only when its animation ends. A second call during the 200 ms
     * slide starts the animation again. The page number bubble is hidden at the start so it does
     * not slide with the bar.
     */
    public void hideToolbar() {
        // If toolbar is already hidden, don't try to hide again
        if (header.getVisibility() == View.INVISIBLE) {
            return;
        }

        // Animate top bar
        android.view.animation.TranslateAnimation animate = new android.view.animation.TranslateAnimation(0, 0, 0, -header.getHeight());
        animate.setDuration(200);
        animate.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                header.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
        header.startAnimation(animate);

        // Animate bottom bar
        android.view.animation.TranslateAnimation animate2 = new android.view.animation.TranslateAnimation(0, 0, 0, bottomBar.getHeight());
        animate2.setDuration(200);
        animate2.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                pageNumberLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                bottomBar.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.INVISIBLE);
            }


            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
        bottomBar.startAnimation(animate2);
    }

    /**
     * Each tick reports exactly 60 s, not the measured interval. The lastTickTime reset is posted
     * to the UI thread, while the network call runs on the Timer thread.
     */
    public void createTimerTask() {
        pageTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Reset the tick time on the UI thread
                runOnUiThread(() -> {
                    lastTickTime = System.currentTimeMillis();
                });
                sendTimeUpdate(60);
            }
        };
    }

    /**
     * An open overlay only closes. Otherwise the timer stops and the table of contents opens if it
     * is enabled; that path finishes this activity before super also handles back.
     */
    @Override
    public void onBackPressed() {
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            overlayView.setVisibility(View.GONE);
        } else {
            stopReadingTimer();
            if (AppUtils.isTocEnabled(this)) {
                openTableOfContents();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags below are set before setContentView so they apply to the first frame.
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        sessionUtility = SessionUtility.getInstance(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.colorPrimary99));
        // FLAG_SECURE, which blocks screenshots and screen recording, is applied only when
        // isNotificationsEnabled() returns true.
        if (appLevel.isNotificationsEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutRes.activity_course_pdf_player);
        // Lays the content out edge to edge under the fullscreen flag set just above, with the
        // offset the PDF view needs.
        EdgeToEdgeKt.enableEdgeToEdgeWithPdfOffset(this, findViewById(IdRes.rl_main), false);

        TextView nextItemLabel = findViewById(IdRes.next_item_label);
        TextView prevItemLabel = findViewById(IdRes.prev_item_label);
        LinearLayout avatar_container = findViewById(IdRes.avatar_container);
        ImageView avatarImage = findViewById(IdRes.avatarImage);

        // Style the avatar container
        ViewStyler.applyCircularBorder(avatar_container, 50, 2, Color.WHITE);

        // Load avatar from AvatarBotHelper
        AvatarBotHelper avatarHelper = AvatarBotHelper.INSTANCE;
        // When no avatar is available the container is hidden, but its click listener is still set
        // later.
        if (!avatarHelper.isAvatarUnavailable(appLevel.getSessionUtility())) {
            String avatarUrl = avatarHelper.getAvatarImageUrl();
            try {
                Glide.with(avatarImage.getContext()).load(avatarUrl).error(R.drawable.ic_nav_account).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL)).into(avatarImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            avatar_container.setVisibility(View.GONE);
        }
        Intent intent = getIntent();

        // Bookmarks stay off unless the caller asks for them, and the offline check further down
        // can turn them off again.
        bookmarkSupported = intent.getBooleanExtra("BOOKMARK_SUPPORT", false);
        itemIdValue = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        allowWatermark = intent.getBooleanExtra("ALLOW_WATER_MARK", false);
        fromBookmarks = intent.getBooleanExtra("FROM_BOOKMARKS", false);
        fixedWatermark = sessionUtility.getBoolean("pdfFixedWatermark", false);
        // GO_TO_PAGE is 1-based, because it goes straight into currentPage.
        if (intent.hasExtra("GO_TO_PAGE")) {
            currentPage = intent.getIntExtra("GO_TO_PAGE", 1);
        }

        // Offline, the bookmark button is hidden and bookmarks are not loaded at all.
        if (!AppUtils.isNetworkAvailable(this))
            bookmarkSupported = false;

        pdfView = findViewById(IdRes.pdfView);
        waterMarkText = findViewById(IdRes.water_mark_text_view);
        titleText = findViewById(IdRes.txt_title);
        discussionCountText = findViewById(IdRes.txt_discussion_count);
        discussionsFrame = findViewById(IdRes.frame_discussions);
        fixedWaterMarkText = findViewById(IdRes.fixed_water_mark_text_view);
        bottomBar = findViewById(IdRes.ll_bottom);
        header = findViewById(IdRes.rl_header);
        bookmarkSuccessCard = findViewById(IdRes.card_bookmark_success);
        bookmarkSuccessText = findViewById(IdRes.txt_bookmark_success);
        bookmarkImage = findViewById(IdRes.bookmark_image);
        bookmarkButton = findViewById(IdRes.ib_bookmark);
        shareButton = findViewById(IdRes.ib_share);
        discussionsButton = findViewById(IdRes.ib_discussions);
        seekBar = findViewById(IdRes.pdf_reader_seek_bar);
        progressBar = findViewById(IdRes.progress_bar);
        pageNumberLayout = findViewById(IdRes.ll_pageNumber);
        pageNumberText = findViewById(IdRes.pageNumber);

        findViewById(IdRes.ib_back).setOnClickListener(this::onBackClicked);


        pageNumberLayout.setVisibility(View.INVISIBLE);

        notesStub = findViewById(IdRes.stub_notes);

        fixedWaterMarkText.setVisibility(View.GONE);

        // Avatar URL for the web view sheet
        String avatarUrl = AvatarBotHelper.INSTANCE.getAvatarUrlAndTrack(ApplicationLevel.getInstance(), ApplicationLevel.getInstance().getSessionUtility(), itemIdValue);
        String courseName = intent.getStringExtra("COURSE_NAME");
        String contentName = intent.getStringExtra("ITEM_TITLE");
        String moduleName = intent.getStringExtra("MODULE_NAME");

        // The fixed watermark shows the session's "referCode" string. Its visibility is decided
        // per page in updateWatermark.
        fixedWaterMarkText.setText(sessionUtility.getString("referCode"));

        // Restore the page after recreation
        if (savedInstanceState != null) {
            // A saved page wins over GO_TO_PAGE, so rotation or recreation reopens the page the
            // reader was on.
            currentPage = savedInstanceState.getInt("current_page");
        }

        // Check if discussion is allowed
        if (intent.hasExtra("ALLOW_DISCUSSION")) {
            // Without this extra, discussions stay allowed because the field defaults to true.
            allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true);
        }

        if (intent.hasExtra("FROM_NOTIFICATION")) {
            fromNotification = true;
        }

        // The bookmark button shows before the bookmarks load, and its icon stays unselected until
        // LoadBookmarksTask succeeds.
        if (bookmarkSupported) {
            bookmarkButton.setVisibility(View.VISIBLE);
            loadBookmarks();
        } else {
            bookmarkButton.setVisibility(View.GONE);
        }

        bookmarkButton.setOnClickListener(this::onBookmarkClicked);

        // courseType is sent back under its COURSE_TYPE key in
        // openTableOfContents and used for the download directory and the unsupported-type check.
        courseType = intent.getStringExtra("COURSE_TYPE");
        itemTitle = intent.getStringExtra("TITLE");
        String index = intent.getStringExtra("INDEX");
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);

        // When the item still needs completion, Next reads "Done"; onNextClicked then reports
        // progress before moving on.
        if (isCompleted || isSample)
            nextItemLabel.setText(appLevel.getLocalizedString(StringRes.next_toc_item, "next_item"));
        else
            nextItemLabel.setText("Done");
        prevItemLabel.setText(appLevel.getLocalizedString(StringRes.prev_toc_item, "prev_item"));

        if (isSample) {
            prevItemLabel.setVisibility(View.INVISIBLE);
            nextItemLabel.setVisibility(View.INVISIBLE);
        } else {
            // An INDEX of "first" removes the previous button from the layout. Samples hide both
            // buttons but keep their space.
            if (index.equals("first"))
                prevItemLabel.setVisibility(View.GONE);
        }

        String finalAvatarUrl = avatarUrl;

        // The avatar URL is captured once here, so every click opens the same sheet address.
        nextItemLabel.setOnClickListener(view -> {
            onNextClicked(view);
        });

        avatar_container.setOnClickListener(view -> {
            showWebViewSheet(finalAvatarUrl, courseName, contentName, moduleName, view);
        });

        prevItemLabel.setOnClickListener(view -> {
            onPrevClicked(view);
        });

        // Set watermark color (supports both hex color codes and color names)
        String color = sessionUtility.getString("pdfWatermarkColor");
        // An empty stored color falls back to a mid grey. Color.parseColor later takes this string
        // as is.
        if (color.isEmpty()) {
            color = "#5d5d5d";
        }

        // Check if there's an error message to display
        if (intent.hasExtra("ERROR_MESSAGE")) {
            // On an error the dialog shows and onCreate returns before the PDF loads and before
            // the seek bar, share and discussion controls are set up. Pressing OK runs the normal
            // back handling.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CoursePdfPlayerActivity.this);
            String errorMessage = intent.getStringExtra("ERROR_MESSAGE");
            builder.setMessage(errorMessage).setCancelable(true).setPositiveButton(appLevel.getLocalizedString(StringRes.ok, "ok"), (dialog, id) -> {
                dialog.dismiss();
                onBackPressed();
            });

            builder.show();
            return;
        }

        // The moving watermark is set up only for a logged-in user. It shows the user name, with
        // the phone number on a line above it when one is stored.
        if (sessionUtility.isLoggedIn()) {

            String phone = sessionUtility.getString("phone");
            if (phone.isEmpty()) {
                waterMarkText.setText(sessionUtility.getUserName());
            } else {
                String watermarkHtml = "<p>" + phone + "<br>" + sessionUtility.getUserName() + "</p>";
                Spanned spanned = Html.fromHtml(watermarkHtml);
                waterMarkText.setText(spanned);
            }
            waterMarkText.setTextColor(Color.parseColor(color));
            updateWatermark(); // Position watermark after setting text
        }

        titleText.setText(itemTitle);
        if (intent.hasExtra("IS_ITEM_DOWNLOADABLE"))
            isItemDownloadable = intent.getBooleanExtra("IS_ITEM_DOWNLOADABLE", false);

        // Three cases. From a notification with a PASS, use PATH, or build it as download
        // dir/userId/itemId.pdf. From a notification without a PASS, CourseDecryptManager supplies
        // the password, download flag and path. Otherwise all three come from the extras.
        if (fromNotification) {
            password = intent.getStringExtra("PASS");
            if (!password.isEmpty()) {
                filePath = intent.getStringExtra("PATH");
                allowDownload = intent.getBooleanExtra("ALLOW_DOWNLOAD", false);
                if (filePath.isEmpty())
                    filePath = sessionUtility.getDownloadPath(this.courseType) + "/" + appLevel.getUserId() + "/" + itemIdValue + ".pdf";
            } else {
                CourseDecryptManager courseDecryptManager = CourseDecryptManager.forCourse(courseId, intent.getStringExtra("COURSE_PATH"));
                password = courseDecryptManager.getPassword(itemIdValue);
                allowDownload = courseDecryptManager.isAllowDownload(itemIdValue);
                filePath = courseDecryptManager.getPdfPath(itemIdValue);
            }
        } else {
            password = intent.getStringExtra("PASS");
            filePath = intent.getStringExtra("PATH");
            allowDownload = intent.getBooleanExtra("ALLOW_DOWNLOAD", false);
        }

        try {
            // A content URI is opened with a file descriptor and read fully into memory. The whole
            // PDF is held as a byte array before rendering.
            if (filePath.startsWith("content")) {
                try {
                    byte[] bytes;
                    try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.parse(filePath), "rw");
                         FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                        bytes = IOUtils.toByteArray(inputStream);
                    }

                    // defaultPage converts the 1-based currentPage to 0-based. A link with a
                    // non-empty URI opens outside the reader, and a link without one jumps to its
                    // target page. Any tap toggles the toolbar.
                    pdfView.fromBytes(bytes).password(password).enableSwipe(true).enableDoubletap(true).enableAnnotationRendering(true).enableDoubletap(true).enableAntialiasing(true).autoSpacing(true).pageSnap(true).defaultPage(currentPage - 1).enableAnnotationRendering(true).pageFling(true).pageFitPolicy(FitPolicy.WIDTH).linkHandler(link -> {
                        String uri = link.getLink().getUri();
                        Integer page = link.getLink().getDestPageIdx();
                        if (uri != null && !uri.isEmpty()) {
                            openLink(uri);
                        } else if (page != null) {
                            pdfView.jumpTo(page);
                        }

                    }).onPageChange((page, pageCount) -> {
                        // page is 0-based here. The seek bar max is the last page index, and the
                        // watermark moves on every page change.
                        updatePageIndicator(page);
                        // The max is the last 0-based index: a 12-page file gives 0 to 11.
                        seekBar.setMax(pageCount - 1);
                        seekBar.setProgress(page);
                        updateWatermark(); // Update watermark position on page change
                    }).onTap(event -> {
                        toggleToolbar();
                        return false;
                    }).load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A file path is loaded straight from disk. The settings match the byte-array
                // branch above, except that the password depends on the path.
                PDFView.Configurator pdfConfigurator = pdfView.fromFile(new File(filePath));

                // A path containing "open_book" is opened without the password.
                if (!filePath.contains("open_book")) {
                    pdfConfigurator.password(password);
                }
                pdfConfigurator.enableSwipe(true).enableDoubletap(true).enableAnnotationRendering(true).enableDoubletap(true).enableAntialiasing(true).autoSpacing(true).pageSnap(true).defaultPage(currentPage - 1).enableAnnotationRendering(true).pageFling(true).pageFitPolicy(FitPolicy.WIDTH).linkHandler(link -> {
                    String uri = link.getLink().getUri();
                    Integer page = link.getLink().getDestPageIdx();
                    if (uri != null && !uri.isEmpty()) {
                        openLink(uri);
                    } else if (page != null) {
                        pdfView.jumpTo(page);
                    }

                }).onPageChange((page, pageCount) -> {
                    updatePageIndicator(page);
                    seekBar.setMax(pageCount - 1);
                    seekBar.setProgress(page);
                    updateWatermark(); // Update watermark position on page change
                }).onTap(event -> {
                    toggleToolbar();
                    return false;
                }).load();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While the user drags, only the page label follows. The real jump waits for the release,
        // so dragging across many pages does not render each one.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updatePageIndicator(progress);
                }
                // This also runs for the setProgress calls made on page changes (fromUser false),
                // which keeps the bubble above the thumb, 4 dp to the right of its left edge.
                int thumbX = seekBar.getThumb().getBounds().left;
                pageNumberLayout.setX(thumbX + ScreenUtils.INSTANCE.dpToPx(4.0F));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is the 0-based page index that goToPage expects.
                goToPage(seekBar.getProgress());
            }
        });

        // Load discussion count if user is logged in, online and discussion is allowed
        if (sessionUtility.isLoggedIn() && AppUtils.isNetworkAvailable(this) && allowDiscussion) {
            // The count is fetched only when it could be shown and the network call could succeed.
            loadDiscussionCount();
        }

        // Show share button only if download is allowed
        if (allowDownload) {
            // The share button appears only when downloading the item is allowed, because sharing
            // either downloads the file or sends the local copy.
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }

        shareButton.setOnClickListener(this::onShareClicked);

        // Show discussions frame only if allowed
        if (allowDiscussion) {
            // The badge stays hidden at first because the count is still 0 until
            // loadDiscussionCount returns.
            discussionsFrame.setVisibility(View.VISIBLE);
            updateDiscussionCount();
            discussionsButton.setOnClickListener(this::onDiscussionsClicked);
        } else {
            discussionsFrame.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        // Stops the timer before teardown so no tick fires for a finished activity.
        stopReadingTimer();
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoInternetError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, appLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onItemCompleted(String message, String currentItemId) {

        // Callbacks for any other item id are ignored, so a late result for an earlier item cannot
        // close this one.
        if (!currentItemId.equalsIgnoreCase(itemIdValue)) return;

        progressBar.setVisibility(View.GONE);
        // navigatedNext is set before finish() leads to onPause, so the time already sent with
        // CourseStatusTask is not reported a second time.
        navigatedNext = true;
        // Stop the timer before leaving
        stopReadingTimer();

        // In the normal flow the item is marked complete locally and the next item is asked for
        // with next enabled. From a notification there is no course list to notify, so the table
        // of contents opens instead when it is enabled.
        if (!fromNotification) {
            sessionUtility.markItemCompleted(courseId, itemIdValue);
            broadcastCourseItem(itemIdValue, "next", true);
        } else {
            if (AppUtils.isTocEnabled(this))
                openTableOfContents();
        }
        finish();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The keep-screen-on flag is cleared on pause. The remaining time is sent before the timer
        // stops, so the interval since the last tick is counted once.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Report the time spent since the last tick
        saveReadingTime();
        // Stop the periodic timer
        stopReadingTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a fresh Timer, because stopReadingTimer discards the old one.
        startReadingTimer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page is saved 1-based, matching how onCreate puts it back into currentPage.
        if (pdfView != null) {
            // getCurrentPage() is 0-based, currentPage is 1-based
            outState.putInt("current_page", pdfView.getCurrentPage() + 1);
        }
    }

    @Override
    public void onError(String message) {
        // The progress spinner is hidden and the message is shown as is, without localisation.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Finishes without the back logic. The table of contents does not open here, and onPause and
     * onDestroy stop the timer.
     */
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Opening a bookmark from the bookmark list sets a static flag on BookmarkFragmentSheet so
     * that list can notice the edit. Offline, only a toast is shown.
     */
    private void onBookmarkClicked(View view) {
        if (AppUtils.isNetworkAvailable(this)) {
            if (fromBookmarks) {
                BookmarkFragmentSheet.isBookmarkEdited = true;
            }
            showNotesSheet();
        } else {
            Toast.makeText(this, appLevel.getLocalizedString(StringRes.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
        }
    }

    private void hideBookmarkSuccess() {
        if (!isFinishing()) {
            bookmarkSuccessCard.setVisibility(View.GONE);
        }
    }

    /**
     * A file outside "open_book" is not shared from disk. DownloadPdfTask asks the server for a
     * download URL instead.
     */
    private void onShareClicked(View view) {

        if (!filePath.contains("open_book")) {
            new DownloadPdfTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        File pdfFile = new File(filePath);
        Intent share = new Intent(Intent.ACTION_SEND);
        if (pdfFile.exists()) {
            share.setType("application/pdf");
            // The file is shared through this app's FileProvider, whose authority is the package
            // name plus ".provider". If the file is missing, nothing happens.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(CoursePdfPlayerActivity.this, getApplicationContext().getPackageName() + ".provider", pdfFile));
            share.putExtra(Intent.EXTRA_SUBJECT, itemTitle);
            share.putExtra(Intent.EXTRA_TEXT, itemTitle);
            startActivity(Intent.createChooser(share, "Share File"));
        }
    }

    private void onDiscussionsClicked(View view) {
        // Opens the discussion screen for this item with a slide transition. The badge is not
        // refreshed on return.
        Intent intent = new Intent(CoursePdfPlayerActivity.this, CourseItemDiscussionActivity.class);
        intent.putExtra("ITEM_ID", itemIdValue);
        intent.putExtra("ITEM_TITLE", itemTitle);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("IS_SAMPLE", isSample);
        startActivity(intent);
        overridePendingTransition(AnimRes.slide_in, AnimRes.slide_out);
    }

    /**
     * From a notification there is no course list to receive the broadcast, so this acts like
     * Back. Otherwise the list is asked for the previous item with next not enabled.
     */
    private void onPrevClicked(View view) {
        if (fromNotification) {
            onBackPressed();
            return;
        }
        broadcastCourseItem(itemIdValue, "prev", false);
        // Stop the timer before leaving
        stopReadingTimer();
        finish();
    }

    private void onNextClicked(View view) {

        // No completion report is needed when the item is already done, is a sample, or belongs to
        // a course type that does not require completion.
        if (isCompleted || isSample || AppUtils.isCompletionNotRequired(courseType)) {
            if (fromNotification) {
                onBackPressed();
            } else {
                broadcastCourseItem(itemIdValue, "next", false);
                // Stop the timer before leaving
                stopReadingTimer();
                finish();
            }
        } else {
            // The time since the last tick goes with the progress call. lastTickTime is reset so a
            // later pause does not count these seconds again. For example, 40 s after a tick, 40
            // is sent and the next report starts from 0.
            long timeSpent = (System.currentTimeMillis() - lastTickTime) / 1000;
            lastTickTime = System.currentTimeMillis();
            if (AppUtils.isNetworkAvailable(CoursePdfPlayerActivity.this)) {
                if (progressTask != null)
                    progressTask.cancel(true);
                progressTask = new CourseStatusTask(CoursePdfPlayerActivity.this, CoursePdfPlayerActivity.this, courseId, itemIdValue, timeSpent);
                // The activity stays open while the task runs. onItemCompleted or onError then
                // decides whether to leave.
                progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Offline: Skip API call and directly navigate to next item
                // Save progress locally and broadcast to next item
                navigatedNext = true;
                // Offline, progress and time are saved locally as completed, and the list is asked
                // for the next item with next enabled, as if the server had confirmed.
                stopReadingTimer();
                sessionUtility.saveOfflineProgress(courseId, itemIdValue, (int) timeSpent, true);
                broadcastCourseItem(itemIdValue, "next", true);
                finish();
            }
        }
    }


    private void showWebViewSheet(String url, String courseName, String contentname, String moduleName, View view) {
        // Shows the sheet at the avatar URL with the course, item and module names.
        WebViewBottomSheet webViewBottomSheet = WebViewBottomSheet.Companion.newInstance(url, courseId, itemIdValue, courseName, contentname, moduleName);
        webViewBottomSheet.show(getSupportFragmentManager(), "WebViewBottomSheet");
    }

    private void openLink(String url) {
        try {
            // A custom tab is preferred. Without one, any app that can view the URI is used, and
            // if none exists the URI is only logged. A malformed URI or a failed launch is caught
            // and printed.
            CustomTabsIntent launcher = AppUtils.getCustomTabLauncher(this);
            if (launcher != null) {
                launcher.launchUrl(this, Uri.parse(url));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Logger2.log("CoursePdfPlayerActivity", "No activity found for URI: " + url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one page bookmark and, on success, stores it in the shared map under the page read
     * when the task runs.
     */
    private class AddBookmarkTask extends AsyncTask {

        /**
         * Only controls whether success shows a message. A failure always reverts the icon and
         * shows a toast.
         */
        Boolean note = false;

        public AddBookmarkTask(Boolean note) {
            this.note = note;
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            String result = null;
            BookmarkEntity bookmark = new BookmarkEntity();

            // The current time is formatted as a UTC ISO string and parsed back, which gives a
            // Date cut to milliseconds in the same form LoadBookmarksTask parses.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date();

            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> params = new HashMap<>();
            params.put("courseId", courseId);
            params.put("pdfId", itemIdValue);
            // currentPage is read on the pool thread when the task runs, and the same value keys
            // the map entry.
            params.put("pdfPage", "" + currentPage);
            params.put("notes", ((String) objects[0]));

            bookmark.setCreatedDate(AppUtils.parseDate(sdf.format(date), sdf));
            bookmark.setNotes((String) objects[0]);
            bookmark.setPageNumber(currentPage);

            try {
                response = ApiClient.post("bookmark/pdf/page/add", params);

            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    // Success needs both a 200 status and "response": true. A missing "id" throws
                    // JSONException, which leaves result null and takes the failure branch.
                    boolean flag = jsonObject.optBoolean("response", false);
                    if (flag) {
                        String id = jsonObject.getString("id");
                        bookmark.setId(id);
                        // The entry is kept only once LoadBookmarksTask has succeeded. The map is
                        // written here on a pool thread.
                        if (bookmarks != null)
                            bookmarks.put(currentPage, bookmark);
                        result = "true";
                        return result;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String result = (String) o;
            // On failure the optimistic icon change is undone, then updateBookmarkIcon puts back
            // whatever state the map holds for the page.
            if (result != null) {
                if (note) {
                    showBookmarkSuccess(appLevel.getLocalizedString(StringRes.bookmark_is_added, "bookmark_is_added"));
                }
            } else {
                bookmarkImage.setVisibility(View.GONE);
                bookmarkButton.setImageResource(DrawableRes.ic_n_bookmark);
                updateBookmarkIcon(currentPage);
                Toast.makeText(CoursePdfPlayerActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the bookmark or only its note for the current page. The page is captured so the map
     * update hits the same key.
     */
    private class DeleteBookmarkTask extends AsyncTask {

        boolean isNote = false;
        int page;

        @Override
        protected Object doInBackground(Object[] objects) {
            // The single argument is a boolean that picks the note endpoint over the full delete.
            isNote = (boolean) objects[0];
            String result = "false";
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> params = new HashMap<>();
            // page is read together with the bookmark id, so the later map change targets the page
            // whose id was sent.
            page = currentPage;
            String bookmarkId = getCurrentBookmarkId();
            // With no loaded entry for the page, the task returns "false" at once, and the icon
            // goes back to selected.
            if (bookmarkId == null)
                return result;
            params.put("id", bookmarkId);
            try {
                if (isNote)
                    response = ApiClient.post("bookmark/delNote", params);
                else
                    response = ApiClient.post("bookmark/delete", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK)
                result = "true";

            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String result = (String) o;
            if (result.equalsIgnoreCase("true")) {
                if (isNote) {
                    // Deleting a note keeps the bookmark and blanks its notes. A full delete
                    // removes the whole entry.
                    BookmarkEntity bookmarkEntity = (BookmarkEntity) bookmarks.get(page);
                    bookmarkEntity.setNotes("");
                    showBookmarkSuccess(appLevel.getLocalizedString(StringRes.note_removed, "note_removed"));
                } else {
                    bookmarks.remove(page);
                    showBookmarkSuccess(appLevel.getLocalizedString(StringRes.bookmark_removed, "bookmark_removed"));
                }
            } else {
                bookmarkImage.setVisibility(View.VISIBLE);
                bookmarkButton.setImageResource(DrawableRes.ic_n_bookmark_selected);
                Toast.makeText(CoursePdfPlayerActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the whole bookmark map with the server's list for this PDF. The map is created or
     * cleared on a pool thread.
     */
    private class LoadBookmarksTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            String result = "false";
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> params = new HashMap<>();
            params.put("courseId", courseId);
            params.put("pdfId", itemIdValue);
            try {
                response = ApiClient.get("bookmark/pdf/page/getAllByPdfId", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONArray array = new JSONArray(response.getBody());
                    // The existing map is cleared before the array is parsed. A JSONException
                    // partway through leaves only the entries parsed before it.
                    if (bookmarks != null)
                        bookmarks.clear();
                    else
                        bookmarks = new HashMap();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // Each entry needs _id, notes, pdfPage and createdDate.$date; a missing field
                    // ends the loop through JSONException. Pages are keyed by pdfPage, so a later
                    // duplicate page replaces the earlier one.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        BookmarkEntity bookmark = new BookmarkEntity();
                        bookmark.setId(object.getString("_id"));
                        bookmark.setNotes(object.getString("notes"));
                        bookmark.setPageNumber(object.getInt("pdfPage"));

                        // Extract the date from the nested JSON object
                        JSONObject createdDateObject = object.getJSONObject("createdDate");
                        String dateStr = createdDateObject.getString("$date");
                        Date parsedDate = AppUtils.parseDate(dateStr, sdf);


                        bookmark.setCreatedDate(parsedDate);

                        bookmarks.put(object.getInt("pdfPage"), bookmark);
                    }
                    result = "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "false";
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String result = (String) o;
            // A non-200 response or a parse error turns bookmarkSupported off, and showToolbar
            // then stops updating the bookmark icon. The button's visibility stays as onCreate set
            // it.
            if (result.equalsIgnoreCase("false"))
                bookmarkSupported = false;
            else if (result.equalsIgnoreCase("true")) {
                // The icon is refreshed only when currentPage is a real page of the loaded
                // document. While the PDF is still loading, the page count does not cover it.
                if (pdfView != null && currentPage > 0 && currentPage <= pdfView.getPageCount()) {
                    updateBookmarkIcon(currentPage);
                }
            }
        }
    }

    /**
     * Asks the server for a download URL for this PDF and opens it with any app that can view it.
     */
    private class DownloadPdfTask extends AsyncTask {

        String downloadUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows for the whole request and is hidden in onPostExecute whether or
            // not the request succeeds.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String result = "false";
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            HashMap<String, String> params = new HashMap<>();
            String endPoint = "courses/" + courseId + "/pdfs/" + itemIdValue + "/download";

            try {
                response = ApiClient.get(endPoint, params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                try {
                    // A 200 response without a "url" field counts as a failure.
                    downloadUrl = new JSONObject(response.getBody()).getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return result;
                }
                result = "true";
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressBar.setVisibility(View.GONE);
            String result = (String) o;
            if (result.equals("true")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downloadUrl));
                // The URL goes to ACTION_VIEW without a resolveActivity check.
                startActivity(intent);
            } else {
                Toast.makeText(CoursePdfPlayerActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
