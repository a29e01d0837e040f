/*
 * The background step posts the report and yields true only for status 200. onPostExecute then
 * shows a localized success or error toast and closes the screen only on success. Subclasses
 * change the endpoint by overriding path(), or the whole request by overriding doInBackground.
 */
package com.galridex.reader.utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;

import java.io.IOException;
import java.util.HashMap;

import api.ApiClient;

/**
 * Reports a post from the report screen: execute(feedId, courseId, reason) posts the reason to
 * feeds/{feedId}/reportabuse, then tells the user and closes the screen.
 */
public class ReportPostTask extends AsyncTask<String, Void, Boolean> {

    protected final Activity activity;

    public ReportPostTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        HashMap<String, String> params = new HashMap<>();
        // A null courseId is sent as ""; args must hold at least three values or indexing fails.
        params.put("courseId", args[1] == null ? "" : args[1]);
        params.put("reason", args[2]);
        return post(path(args), params);
    }

    protected String path(String... args) {
        return "feeds/" + args[0] + "/reportabuse";
    }

    /**
     * IOException and IllegalStateException count as a failed report; other runtime exceptions are
     * not caught here.
     */
    static boolean post(String path, HashMap<String, String> params) {
        try {
            return ApiClient.post(path, params).getStatusCode() == 200;
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean reported) {
        // Skips the toast and finish() when the screen is already closing.
        if (activity.isFinishing()) return;
        ApplicationLevel app = ApplicationLevel.getInstance();
        String message = reported ? app.getLocalizedString(R.string.report_success_msg, "report_success_msg")
                : app.getLocalizedString(R.string.report_error_alert, "report_error_alert");
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        if (reported) activity.finish();
    }
}
