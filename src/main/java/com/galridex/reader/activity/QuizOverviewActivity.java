package com.galridex.reader.activity;

import com.galridex.reader.R;
import com.galridex.reader.home.activities.BaseActivity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;

import org.json.JSONObject;

import java.util.HashMap;

import api.ApiClient;
import api.ApiResponse;

/**
 * A course quiz before it is taken: its TITLE, the TOTAL_QUESTIONS, TOTAL_MARKS and TOTAL_TIME
 * (minutes) the course contents pass, the attempts left (REMAINING_ATTEMPT, -1 for unlimited) and
 * the ASSESSMENT_INSTRUCTION / ASSESSMENT_OTHER_INSTRUCTION texts; Start opens the quiz's instructions sheet.
 * The contents pass the counts only for offline courses and controlled flow; else they come from
 * the quiz's meta (assessments/{id}/meta).
 */
public class QuizOverviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_overview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
        }
        showDetails(getIntent().getStringExtra("TOTAL_QUESTIONS"), getIntent().getStringExtra("TOTAL_MARKS"), getIntent().getStringExtra("TOTAL_TIME"));
        if ("0".equals(getIntent().getStringExtra("TOTAL_QUESTIONS"))) new MetaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        String instructions = getIntent().getStringExtra("ASSESSMENT_INSTRUCTION");
        String other = getIntent().getStringExtra("ASSESSMENT_OTHER_INSTRUCTION");
        String html = (instructions == null ? "" : instructions) + (other == null || other.isEmpty() ? "" : "<br/>" + other);
        ((TextView) findViewById(R.id.quiz_instructions)).setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        // The quiz starts from its instructions sheet, which reads the same extras.
        findViewById(R.id.quiz_start).setOnClickListener(v -> {
            QuizInstructionsSheet sheet = new QuizInstructionsSheet();
            sheet.setArguments(getIntent().getExtras());
            sheet.show(getSupportFragmentManager(), "QuizInstructionsSheet");
        });
    }

    private void showDetails(String questions, String marks, String minutes) {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        int remaining = getIntent().getIntExtra("REMAINING_ATTEMPT", -1);
        String details = getString(R.string.questionscount, questions)
                + "\n" + appLevel.getLocalizedString(R.string.marks, "marks") + ": " + marks
                + "\n" + getString(R.string.time_in_minutes, minutes)
                + "\n" + getString(R.string.quiz_attempts_left, remaining < 0 ? getString(R.string.quiz_unlimited) : String.valueOf(remaining));
        ((TextView) findViewById(R.id.quiz_details)).setText(details);
    }

    /** The quiz's meta: its question count, marks in all and time; the details stay as they are when it can't be had. */
    private class MetaTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... v) {
            try {
                ApiResponse response = ApiClient.get("assessments/" + getIntent().getStringExtra("ITEM_ID") + "/meta", new HashMap<String, String>());
                return new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0).getJSONObject("galridex:resource");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject meta) {
            if (meta == null || isFinishing()) return;
            showDetails(String.valueOf(meta.optInt("galridex:totalQuestions", 0)), String.valueOf(meta.optInt("galridex:maxMarks", 0)), String.valueOf(meta.optInt("galridex:totaltime", 0)));
        }
    }
}
