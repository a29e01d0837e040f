/*
 * Runs as an AsyncTask whose string result picks the listener callback: doInBackground returns
 * no_internet when offline, true or refused from the boolean response field of a 200 reply, and
 * false for any other status or a failed or unparseable request. onPreExecute calls showProgress
 * first, and onPostExecute, which AsyncTask runs after doInBackground returns, reads the message
 * field the worker filled.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;
import listeners.DownloadListener;

/**
 * Marks a course item done on the server, with the seconds spent on it since the last report, and
 * tells the item's screen: completed, refused (the server's message), or no connection.
 */
public class CourseStatusTask extends AsyncTask<Void, Void, String> {

    /** Set when the course's contents changed (e.g. access ran out) and must be loaded again. */
    public static boolean needsRefresh;

    private final DownloadListener listener;
    private final Context context;
    private final String courseId;
    private final String itemId;
    private final long seconds;
    /**
     * Filled only from a 200 reply; only the true and refused branches read it.
     */
    private String message;

    public CourseStatusTask(DownloadListener listener, Context context, String courseId, String itemId, long seconds) {
        this.listener = listener;
        this.context = context;
        this.courseId = courseId;
        this.itemId = itemId;
        this.seconds = seconds;
    }

    @Override
    protected void onPreExecute() {
        listener.showProgress();
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (!AppUtils.isNetworkAvailable(context)) {
            return "no_internet";
        }
        Map<String, String> params = new HashMap<>();
        // The seconds travel as text, so 90 seconds is sent as the time value "90".
        params.put("time", String.valueOf(seconds));
        try {
            ApiResponse response = ApiClient.post("courses/" + courseId + "/items/" + itemId + "/completed", params);
            if (response.getStatusCode() == 200) {
                JSONObject result = new JSONObject(response.getBody());
                message = result.optString("message", "");
                // getBoolean throws when response is missing or not a boolean, which the catch
                // turns into false.
                return result.getBoolean("response") ? "true" : "refused";
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return "false";
    }

    @Override
    protected void onPostExecute(String result) {
        switch (result) {
            case "true":
                listener.onItemCompleted(message, itemId);
                break;
            case "refused":
                listener.onError(message);
                break;
            case "no_internet":
                listener.showNoInternetError();
                break;
            // Reached for false: a generic localized error replaces any server message.
            default:
                listener.onError(ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
        }
    }
}
