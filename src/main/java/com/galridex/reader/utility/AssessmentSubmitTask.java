package com.galridex.reader.utility;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.AssessmentPlayerActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;

/**
 * Opens an assessment: fetches its questions (assessments/{id}/content; in solution mode with the
 * key and the learner's answers of the attempt), puts them in AssessmentDataManager and starts the
 * quiz. A refused token signs the learner out; a refusal of the server (no attempt left, results
 * not declared) is shown as its message.
 */
public class AssessmentSubmitTask extends AsyncTask<Void, Void, ApiResponse> {

    private final Context context;
    private final String title;
    private final String assessmentId;
    private final String courseId;
    private final boolean solutionMode;
    private final String index;
    private final String attemptId;

    /** An assessment of the library; with instantReport, the learner's latest attempt with its key (the solutions). */
    public AssessmentSubmitTask(Context context, String title, String assessmentId, boolean instantReport, String postSubmitMessage) {
        this(context, title, assessmentId, "", instantReport, null, null);
    }

    /** A quiz of a course; with solutionMode, attempt attemptId (or the latest) is shown with its key. */
    public AssessmentSubmitTask(Context context, String title, String itemId, String courseId, String courseType,
                                boolean solutionMode, boolean bookmarkSupport, boolean isDownloaded, boolean isControlledFlow,
                                String index, boolean isSample, boolean isCompleted, String templateType, String attemptId) {
        this(context, title, itemId, courseId, solutionMode, index, attemptId);
    }

    private AssessmentSubmitTask(Context context, String title, String assessmentId, String courseId,
                                 boolean solutionMode, String index, String attemptId) {
        this.context = context;
        this.title = title;
        this.assessmentId = assessmentId;
        this.courseId = courseId == null ? "" : courseId;
        this.solutionMode = solutionMode;
        this.index = index;
        this.attemptId = attemptId;
    }

    @Override
    protected ApiResponse doInBackground(Void... voids) {
        Map<String, String> params = new HashMap<>();
        params.put("courseId", courseId);
        if (solutionMode) params.put("solution", "true");
        if (attemptId != null) params.put("attemptId", attemptId);
        try {
            return ApiClient.get("assessments/" + assessmentId + "/content", params);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        }
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        if (response.getBody().trim().equals("Auth token do not match")) {
            AppUtils.handleAuthTokenMismatch(context);
            return;
        }
        try {
            JSONObject body = new JSONObject(response.getBody());
            if (response.getStatusCode() != 200) {
                Toast.makeText(context, body.optString("message"), Toast.LENGTH_LONG).show();
                return;
            }
            AssessmentDataManager.getInstance().load(body);
        } catch (Exception e) {
            Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, AssessmentPlayerActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("ASSESSMENT_id", assessmentId);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("INDEX", index);
        intent.putExtra("SOLUTION_MODE", solutionMode);
        context.startActivity(intent);
    }
}
