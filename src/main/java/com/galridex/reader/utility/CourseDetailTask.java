/*
 * Runs as an AsyncTask: onPreExecute starts the optional animation on the UI thread,
 * doInBackground turns every outcome of the request into a url string that is empty on failure,
 * and onPostExecute stops the animation, then either toasts a localized error or hands the url to
 * a view intent.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;

import org.json.JSONObject;

import java.util.HashMap;

import api.ApiClient;
import api.ApiResponse;

/**
 * Fetches the certificate of a course (GET courses/{id}/certificate gives its url) and opens it for
 * viewing or download; the animation, when given, plays while the request runs.
 */
public class CourseDetailTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final String courseId;
    private final LottieAnimationView animationView;

    public CourseDetailTask(Context context, String courseId) {
        // Without an animation view the pre and post steps skip the animation.
        this(context, courseId, null);
    }

    public CourseDetailTask(Context context, String courseId, LottieAnimationView animationView) {
        this.context = context;
        this.courseId = courseId;
        this.animationView = animationView;
    }

    @Override
    protected void onPreExecute() {
        if (animationView != null) {
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Only a 200 reply is read; any other status falls through to the empty result.
            ApiResponse response = ApiClient.get("courses/" + courseId + "/certificate", new HashMap<String, String>());
            if (response.getStatusCode() == 200) return new JSONObject(response.getBody()).optString("url", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String url) {
        if (animationView != null) {
            animationView.cancelAnimation();
            animationView.setVisibility(View.GONE);
        }
        if (url.isEmpty()) {
            Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
        } else {
            // FLAG_ACTIVITY_NEW_TASK lets the intent start even when context is not an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
