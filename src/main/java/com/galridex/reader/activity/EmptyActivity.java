/*
 * Acts as a short-lived screen that checks whether the current course item is complete before
 * handing over to the course table of contents. onCreate either opens the contents straight away
 * or starts a CourseStatusTask that reports back through the DownloadListener callbacks here.
 * Those callbacks drive the progress bar and show errors as toasts. When the matching item
 * completes, they record it in the session and open the contents with the next item enabled.
 */
package com.galridex.reader.activity;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.CourseStatusTask;
import com.galridex.reader.utility.SessionUtility;

import listeners.DownloadListener;

public class EmptyActivity extends AppCompatActivity implements DownloadListener {

    private ProgressBar progressBar;

    private CourseStatusTask courseStatusTask;
    private String courseId;
    private String currentItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_empty);

        progressBar = findViewById(IdRes.progress_bar);

        Intent intent = getIntent();

        // When the "IS_COMPLETED" extra or IS_SAMPLE is true, the
        // TOC opens with ENABLE_NEXT_ITEM false and no status check.
        boolean isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        boolean isSampleContent = intent.getBooleanExtra("IS_SAMPLE", false);

        courseId = intent.getStringExtra("COURSE_ID");
        currentItemId = intent.getStringExtra("CURRENT_ITEM_ID");

        if (!isCompleted && !isSampleContent) {
            if (courseStatusTask != null) {
                courseStatusTask.cancel(true);
            }

            courseStatusTask = new CourseStatusTask(this, this, courseId, currentItemId, 0L);
            // Runs on the shared thread pool rather than the serial executor, so it does not wait
            // behind other AsyncTasks in the app.
            courseStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            openCourseToc(false);
        }
    }

    /**
     * Every exit to the contents screen goes through here, and the only difference between callers
     * is whether the next item is enabled.
     */
    private void openCourseToc(boolean isItemCompleted) {
        Intent intent = new Intent(this, CourseTocActivity2.class);
        intent.putExtra("CURRENT_ITEM_ID", currentItemId);
        intent.putExtra("ACTION", "next");
        intent.putExtra("ENABLE_NEXT_ITEM", isItemCompleted);
        intent.putExtra("IS_TAB", true);
        intent.putExtra("COURSE_ID", courseId);
        // CLEAR_TOP means that an instance of the contents screen already in this task is brought
        // forward and the activities above it are removed. finish() then takes this screen off the
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled so its callbacks do not act after this screen is gone.
        if (courseStatusTask != null) {
            courseStatusTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onError(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoInternet() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, ApplicationLevel.getInstance().getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemCompleted(String item_link, String item_id) {
        // Completions for any other item are ignored; the ids are compared without regard to case.
        if (!item_id.equalsIgnoreCase(currentItemId)) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        // Completion is stored in the session before the contents open, so the contents screen can
        // already see it.
        SessionUtility.getInstance(this).markItemCompleted(courseId, currentItemId);
        openCourseToc(true);
    }
}
